package com.syvefen.adapter;

import android.view.View;

import com.syvefen.model.Media;
import com.syvefen.view.FeedItemViewHolder;

class ZoomClickListener implements View.OnClickListener {
    final FeedItemViewHolder holder;
    final Media media;
    final FeedAdapter adapter;

    ZoomClickListener(FeedAdapter adapter, FeedItemViewHolder holder, Media media) {
        this.adapter = adapter;
        this.holder = holder;
        this.media = media;
    }

    /**
     * Grows the like button to 1.25 times over 200 ms, then ZoomEndRunnable shrinks it back and
     * likes or unlikes the post.
     */
    @Override
    public void onClick(View v) {
        // Like!
        holder.likeButton
          .animate()
          .scaleX(1.25f)
          .scaleY(1.25f)
          .withEndAction(new ZoomEndRunnable(this))
          .setDuration(200)
          .start();
    }
}
