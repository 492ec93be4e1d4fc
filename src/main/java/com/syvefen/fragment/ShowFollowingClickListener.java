/*
 * Click handler on the following count that asks the fragment to open the list of accounts the
 * shown user follows.
 */
package com.syvefen.fragment;

import android.view.View;

class ShowFollowingClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    ShowFollowingClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openUserFollowing(fragment.user);
    }
}
