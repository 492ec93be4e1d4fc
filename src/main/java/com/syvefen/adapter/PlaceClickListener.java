/*
 * Opens the detail screen for the place a row was bound to, using the adapter's activity.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.view.LocationTag;

class PlaceClickListener implements View.OnClickListener {

    final PlaceAdapter adapter;
    final LocationTag place;

    PlaceClickListener(final PlaceAdapter adapter, final LocationTag place) {
        this.adapter = adapter;
        this.place = place;
    }

    public void onClick(View v) {
        PlaceDetailActivity.launch(adapter.activity, place.location);
    }
}
