package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.syvefen.MainActivity;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.util.BusProvider;

/**
 * Toolbar navigation icon. On the nearby media tab (below API 17, where it shows its own toolbar)
 * a click opens the drawer. On the profile screen it goes back, or with the `direct` argument
 * starts MainActivity and finishes the current activity.
 */
class NavigationClickListener implements View.OnClickListener {

    final BaseFragment fragment;
    final boolean back;

    NavigationClickListener(NearbyMediaFragment fragment) {
        this.fragment = fragment;
        this.back = false;
    }

    NavigationClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
        this.back = true;
    }

    @Override
    public void onClick(View v) {
        if (!back) {
            BusProvider.getBus().post(new OpenDrawerEvent());
        } else if (fragment.getArguments().getBoolean("direct", false)) {
            fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
            fragment.getActivity().finish();
        } else {
            fragment.getActivity().onBackPressed();
        }
    }
}
