/*
 * Forwards the player's prepared event to the owning InstagramVideoView, which hides the progress
 * bar and shows the fading pause icon.
 */
package com.syvefen.view;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final InstagramVideoView videoView;

    PreparedListener(InstagramVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.onVideoPrepared();
    }
}
