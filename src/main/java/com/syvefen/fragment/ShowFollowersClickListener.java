/*
 * Click handler on the follower count that asks the fragment to open the follower list of the user
 * currently shown.
 */
package com.syvefen.fragment;

import android.view.View;

class ShowFollowersClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    ShowFollowersClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openUserFollowers(fragment.user);
    }
}
