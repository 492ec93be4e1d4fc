/*
 * Click handler on the follow button that asks the fragment to follow the shown user; the buttons
 * change at once and the request is sent.
 */
package com.syvefen.fragment;

import android.view.View;

class FollowClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    FollowClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.changeRelationship("follow");
    }
}
