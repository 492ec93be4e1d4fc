package com.syvefen.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tracks whether it is prepared and paused, and tells its listener when it leaves
 * the window.
 */
public class DetachableVideoView extends VideoView {

    private boolean prepared;
    private boolean paused;
    private OnDetachFromWindowListener detachListener;

    public DetachableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    /**
     * The given listener runs after the view has marked itself prepared.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    public void setOnDetachFromWindowListener(OnDetachFromWindowListener listener) {
        this.detachListener = listener;
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    public boolean isVideoPaused() {
        return paused;
    }

    public boolean isVideoPrepared() {
        return prepared;
    }

    public void startPlayback() {
        paused = false;
        start();
    }

    public void pausePlayback() {
        pause();
        paused = true;
    }

    /**
     * Releases the player; the view must get a new URI before it can play again.
     */
    public void releasePlayback() {
        stopPlayback();
        prepared = false;
        paused = false;
    }

    /**
     * The listener is dropped before it is called, so a removal it triggers cannot call it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OnDetachFromWindowListener listener = detachListener;
        detachListener = null;
        if (listener != null) {
            listener.onDetach();
        }
    }
}
