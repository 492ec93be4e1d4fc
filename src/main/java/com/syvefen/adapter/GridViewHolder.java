/*
 * Holds the views of one grid cell, found once by id when the cell is inflated.
 */
package com.syvefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syvefen.free.R;

class GridViewHolder extends RecyclerView.ViewHolder {
    View root;
    ImageView thumbnail;
    /**
     * Tinted by GridImageTarget when the item is a video.
     */
    ImageView videoIndicatorBackground;
    /**
     * Hidden on each bind and shown again only for videos once the thumbnail has loaded.
     */
    View videoIndicator;

    public GridViewHolder(View rootView) {
        super(rootView);
        this.root = rootView.findViewById(R.id.root);
        this.thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);
        this.videoIndicator = rootView.findViewById(R.id.video_indicator);
        this.videoIndicatorBackground = (ImageView) rootView.findViewById(R.id.video_indicator_background);
    }
}
