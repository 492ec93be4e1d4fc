/*
 * Click handler on the requested button. It cancels a pending follow request at once by sending an
 * unfollow, without a confirmation dialog.
 */
package com.syvefen.fragment;

import android.view.View;

class UnfollowClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    UnfollowClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.changeRelationship("unfollow");
    }
}
