/*
 * Opens the place detail screen for a feed item's location when the location view is clicked,
 * launching it from the adapter's activity.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.model.Media;

class LocationClickListener implements View.OnClickListener {

    final Media media;
    final FeedAdapter adapter;

    LocationClickListener(FeedAdapter adapter, Media media) {
        this.adapter = adapter;
        this.media = media;
    }

    @Override
    public void onClick(View v) {
        PlaceDetailActivity
              .launch(adapter.activity, media.location);
    }
}
