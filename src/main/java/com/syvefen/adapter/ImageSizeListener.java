/*
 * Sizes a feed item's image once its card is laid out. It records the card width on the adapter
 * and sets the image height from that width and the media.
 */
package com.syvefen.adapter;

import android.view.ViewTreeObserver;

import com.syvefen.model.Media;
import com.syvefen.util.AppUtils;
import com.syvefen.view.FeedItemViewHolder;

class ImageSizeListener implements ViewTreeObserver.OnPreDrawListener {
    final FeedItemViewHolder holder;
    final Media media;
    final FeedAdapter adapter;

    ImageSizeListener(FeedAdapter adapter, FeedItemViewHolder holder, Media media) {
        this.adapter = adapter;
        this.holder = holder;
        this.media = media;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so each registration runs it for one draw only.
        holder.cardView.getViewTreeObserver().removeOnPreDrawListener(this);
        adapter.cardWidth = holder.cardView.getWidth();
        AppUtils.setAspectRatioHeight(adapter.getImageView(holder), adapter.cardWidth , media);
        return true;
    }
}
