/*
 * A UserAdapter with follow buttons turned off at construction. Its rows open the profile when
 * tapped anywhere on the root view, not only on the clickable area the base class wires. getUser
 * reads the same users list the base class bound.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.view.View;

import com.syvefen.activity.ProfileActivity;
import com.syvefen.model.User;

public class UserNoFollowAdapter extends UserAdapter {

    public UserNoFollowAdapter(Activity activity) {
        super(activity);
        setShowFollowButtons(false);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final User user = getUser(position);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.startWithTransition(activity, user, holder.avatarView);
            }
        });
    }

}
