/*
 * Starts a repost of a feed item's media through the adapter when the repost view is clicked.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.model.Media;

class RepostClickListener implements View.OnClickListener {

    final Media media;
    final FeedAdapter adapter;

    RepostClickListener(FeedAdapter adapter, Media media) {
        this.adapter = adapter;
        this.media = media;
    }

    @Override
    public void onClick(View v) {
        adapter.openRepost(media);
    }
}
