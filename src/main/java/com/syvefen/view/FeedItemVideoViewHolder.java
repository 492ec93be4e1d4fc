/*
 * Extends the image card holder with one extra lookup for the video view in the same item layout.
 */
package com.syvefen.view;

import android.view.View;

import com.syvefen.R;

public class FeedItemVideoViewHolder extends FeedItemImageViewHolder {
	public InstagramVideoView video;

	public FeedItemVideoViewHolder(View v) {
		super(v);
		video = (InstagramVideoView)v.findViewById(R.id.instagram_video_view);
	}
}
