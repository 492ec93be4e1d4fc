/*
 * Reacts to taps on a feed item's media. A double tap toggles the like once its animation ends,
 * and a single tap either toggles video playback or opens the detail screen.
 */
package com.syvefen.adapter;

import com.syvefen.model.Media;
import com.syvefen.util.TapListener;
import com.syvefen.view.FeedItemViewHolder;
import com.syvefen.view.VideoFeedItemViewHolder;

class MediaTapListener extends TapListener {
    final Media media;
    final FeedItemViewHolder holder;
    final int viewType;
    final FeedAdapter adapter;

    MediaTapListener(FeedAdapter adapter, Media media, FeedItemViewHolder holder, int viewType) {
        this.adapter = adapter;
        this.media = media;
        this.holder = holder;
        this.viewType = viewType;
    }

    @Override
    public void onDoubleTapAnimationEnd() {
        // The like is toggled, not set, so a double tap on an item that is already liked unlikes
        // it.
        adapter.toggleLike(media, holder);
    }

    @Override
    public void onTap() {
        // With viewType 1 the holder must be a VideoFeedItemViewHolder, or the cast throws;
        // otherwise a tap opens the detail screen.
        if (viewType == 1) {
            ((VideoFeedItemViewHolder) holder).videoView.togglePlayback();
        } else {
            adapter.openDetail(holder, media);
        }
    }
}
