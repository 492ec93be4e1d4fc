/*
 * Opens PlaceDetailActivity for the medium's location. bindViews attaches this listener only when
 * the location and its name are non-null.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.activity.PlaceDetailActivity;

class LocationClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    LocationClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PlaceDetailActivity.launch(fragment.getActivity(), fragment.medium.location);
    }
}
