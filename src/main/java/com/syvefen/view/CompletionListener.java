/*
 * When playback reaches its end, puts the owning InstagramVideoView back to the image and play
 * icon but keeps the video view in place for a replay.
 */
package com.syvefen.view;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final InstagramVideoView videoView;

    CompletionListener(InstagramVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoView.resetVideo(false);
    }

}
