/*
 * Holds the views of a video feed item, adding a camera icon and a squared video view to those
 * bound by FeedItemImageViewHolder.
 */
package com.syvefen.view;

import android.view.View;
import android.widget.ImageView;

import com.syvefen.R;

public class FeedItemVideoImageViewHolder extends FeedItemImageViewHolder {
    public ImageView camera_icon;
    public SquaredVideoView video;

    public FeedItemVideoImageViewHolder(View view){
        super(view);
        this.camera_icon = (ImageView)view.findViewById(R.id.feed_item_camera_icon);
        this.video = (SquaredVideoView)view.findViewById(R.id.feed_item_media_video);
    }
}
