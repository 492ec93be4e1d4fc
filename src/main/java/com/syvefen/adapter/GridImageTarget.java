package com.syvefen.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.syvefen.model.Media;

/**
 * Glide target for a grid thumbnail. After the image is set, video items fade in their indicator.
 */
class GridImageTarget extends com.bumptech.glide.g.b.d {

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
    public void a(com.bumptech.glide.load.resource.a.b_2 resource, com.bumptech.glide.g.a.d<? super com.bumptech.glide.load.resource.a.b_2> animation) {
        super.a(resource, animation);
        // The badge background is tinted #333333. The indicator starts at alpha 0 and fades to 1
        // over 200 ms.
        if (media.isVideo()) {
            holder.videoIndicatorBackground.setColorFilter(Color.parseColor("#333333"));
            holder.videoIndicator.setAlpha(0f);
            holder.videoIndicator.animate().alpha(1f).setDuration(200L)
                    .withStartAction(new ShowOverlayRunnable(this))
                    .start();
        }
    }

}
