/*
 * Opens the profile of the medium's owner and passes the header avatar so ProfileActivity can
 * start with a transition from it.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.activity.ProfileActivity;

class ProfileClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    ProfileClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.startWithTransition(fragment.getActivity(), fragment.medium.user, fragment.profileImage);
    }

}
