/*
 * Shows user search results without follow buttons and opens a user's profile when their row is
 * tapped.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.view.View;

import com.syvefen.activity.ProfileActivity;
import com.syvefen.model.User;

public class UserSearchAdapter extends UserAdapter{

	public UserSearchAdapter(Activity activity) {
		super(activity);
		setShowFollowButtons(false);
	}
	
	@Override
	public void onBindViewHolder(final UserViewHolder viewHolder,final int position){

		// The listener is set after the parent binds the row, so it replaces any click listener
		// already on the root.
		super.onBindViewHolder(viewHolder,position);
		final User user = getUser(position);
		
		viewHolder.root.setOnClickListener(
				new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						ProfileActivity.startWithTransition(activity, user, viewHolder.avatarView);
					}
			});
	}
}
