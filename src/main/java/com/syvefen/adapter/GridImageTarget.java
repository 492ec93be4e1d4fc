/*
 * A Glide target for grid thumbnails. It shows the loaded image as usual and, for videos, tints
 * the indicator background a fixed dark grey and fades the indicator in from alpha 0 over 200 ms.
 * ShowOverlayRunnable makes the indicator visible as the fade starts, because UserGridAdapter
 * hides it on every bind.
 */
package com.syvefen.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import com.syvefen.model.Media;

class GridImageTarget extends GlideDrawableImageViewTarget {

    final UserGridAdapter owner;
    final Media media;
    final GridViewHolder holder;


    public GridImageTarget(final UserGridAdapter owner, final ImageView view, final Media media, final GridViewHolder holder) {
        super(view);
        this.owner = owner;
        this.media = media;
        this.holder = holder;
    }


    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        if (media.isVideo()) {
            holder.videoIndicatorBackground.setColorFilter(Color.parseColor("#333333"));
            holder.videoIndicator.setAlpha(0f);
            holder.videoIndicator.animate().alpha(1f).setDuration(200L)
                    .withStartAction(new ShowOverlayRunnable(this))
                    .start();
        }
    }

}
