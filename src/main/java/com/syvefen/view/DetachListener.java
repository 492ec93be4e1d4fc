/*
 * When the video view leaves its window, resets the owner with removal, which releases the player
 * and empties the video container.
 */
package com.syvefen.view;

class DetachListener implements OnDetachFromWindowListener {

    final InstagramVideoView videoView;

    DetachListener(InstagramVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onDetach() {
        videoView.resetVideo(true);
    }
}
