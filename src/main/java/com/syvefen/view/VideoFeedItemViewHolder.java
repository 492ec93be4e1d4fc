/*
 * Feed item holder for video posts; it adds the item's InstagramVideoView to the fields shared
 * with FeedItemViewHolder.
 */
package com.syvefen.view;

import android.view.View;

import com.syvefen.free.R;

public class VideoFeedItemViewHolder extends FeedItemViewHolder {

    public InstagramVideoView videoView;

    public VideoFeedItemViewHolder(View itemView) {
        super(itemView);
        videoView = (InstagramVideoView) itemView.findViewById(R.id.instagram_video_view);
    }

}
