/*
 * Opens the detail screen for a feed item's media when its image is clicked, handing the adapter
 * the row's holder along with the media.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.model.Media;
import com.syvefen.view.FeedItemViewHolder;

class ImageClickListener implements View.OnClickListener {
    final FeedAdapter adapter;
    final FeedItemViewHolder holder;
    final Media media;

    ImageClickListener(FeedAdapter adapter, FeedItemViewHolder holder, Media media) {
        this.adapter = adapter;
        this.holder = holder;
        this.media = media;
    }

    @Override
    public void onClick(View v) {
        adapter.openDetail(holder, media);
    }
}
