package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.syvefen.MainActivity;

class NavigationClickListener implements View.OnClickListener {

    final UserProfileFragment fragment;

    NavigationClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With direct, this starts MainActivity and finishes the current activity instead of going
        // back.
        if (fragment.getArguments().getBoolean("direct", false)) {
            fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
            fragment.getActivity().finish();
        } else {
            fragment.getActivity().onBackPressed();
        }
    }
}
