/*
 * Compound view that shows a still image with a play/pause icon and plays the media's video on
 * demand. togglePlayback runs a small state machine over the DetachableVideoView inside
 * videoContainer: pause when playing, resume when paused, start when present but idle. On first
 * use it inflates a video view, sizes it to this view, points it at the media's video URL and
 * attaches prepared, completion and detach listeners. Those listeners call back into
 * onVideoPrepared and resetVideo. setMedia must run before the first toggle.
 */
package com.syvefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvefen.free.R;
import com.syvefen.model.Media;

public class InstagramVideoView extends FrameLayout {

    private ImageView playPauseIcon;
    private ImageView image;
    private FrameLayout videoContainer;
    private ProgressBar progressBar;
    /**
     * Read only when a new video view is created, to get its URL.
     */
    private Media media;

    public InstagramVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.instagram_video_view, this);
        image = (ImageView) rootView.findViewById(R.id.image_view);
        playPauseIcon = (ImageView) rootView.findViewById(R.id.play_pause_icon);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.video_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.video_progress_bar);

        playPauseIcon.setVisibility(View.VISIBLE);
    }

    public void setMedia(Media media) {
        this.media = media;
        playPauseIcon.setVisibility(View.VISIBLE);
    }

    public void togglePlayback() {
        final DetachableVideoView videoView =
                (DetachableVideoView) videoContainer.findViewById(R.id.video);
        // Playing is checked before paused, so a paused view resumes rather than restarting.
        if (videoView != null && videoView.isVideoPlaying()) {
            pauseVideo(videoView);
        } else if (videoView != null && videoView.isVideoPaused()) {
            resumeVideo(videoView);
        } else if (videoView != null) {
            startVideo(videoView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.detachable_video_view, videoContainer);
            final DetachableVideoView newVideoView =
                    (DetachableVideoView) videoContainer.findViewById(R.id.video);
            // Uses this view's measured size, which is 0 if it has not been measured yet.
            newVideoView.getLayoutParams().width = getMeasuredWidth();
            newVideoView.getLayoutParams().height = getMeasuredHeight();
            newVideoView.setVideoURI(Uri.parse(media.videos.standard_resolution.url));
            newVideoView.setOnPreparedListener(new PreparedListener(this));
            newVideoView.setOnDetachFromWindowListener(new DetachListener(this));
            newVideoView.setOnCompletionListener(new CompletionListener(this));
            startVideo(newVideoView);
        }
    }

    /**
     * Package-visible so PreparedListener can call it when the player is ready; startVideo also
     * calls it at once when the player is already prepared.
     */
    final void onVideoPrepared() {
        playPauseIcon.setAlpha(1f);
        progressBar.setVisibility(View.GONE);
        showPauseIcon();
    }

    private void showPauseIcon() {
        playPauseIcon.setImageResource(R.drawable.ic_pause_circle_fill_white_48dp);
        // The pause icon stays fully shown for 1 s, then fades out over 1 s.
        playPauseIcon.animate().alpha(0f).setStartDelay(1000).setDuration(1000).start();
    }

    private void startVideo(DetachableVideoView videoView) {
        if (videoView.isVideoPrepared()) {
            onVideoPrepared();
        } else {
            // While unprepared, the icon is hidden and the progress bar shown until
            // onVideoPrepared runs.
            playPauseIcon.setAlpha(0f);
            progressBar.setVisibility(View.VISIBLE);
        }
        videoView.startPlayback();
        videoView.requestFocus();
    }

    private void resumeVideo(final DetachableVideoView videoView) {
        videoView.startPlayback();
        showPauseIcon();
    }

    private void showPlayIcon() {
        // Cancelling first stops a pending pause-icon fade from hiding the play icon.
        playPauseIcon.animate().cancel();
        playPauseIcon.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
        playPauseIcon.setAlpha(1f);
    }

    private void pauseVideo(DetachableVideoView videoView) {
        videoView.pausePlayback();
        showPlayIcon();
    }

    public void resetVideo(boolean removeView) {
        image.setVisibility(View.VISIBLE);

        final DetachableVideoView videoView =
                (DetachableVideoView) videoContainer.findViewById(R.id.video);
        // With removeView false, a paused or finished view stays in videoContainer, so the next
        // toggle takes one of the existing-view branches.
        if (removeView) {
            if (videoView != null) {
                videoView.releasePlayback();
            }
            // removeAllViewsInLayout removes the children without requesting a new layout pass.
            videoContainer.removeAllViewsInLayout();
        }

        showPlayIcon();
    }

    /**
     * Stops the video and shows the play icon; true releases the player and drops the video view,
     * as resetVideo(true) does.
     */
    public void pause(boolean release) {
        resetVideo(release);
    }

    public ImageView getImage() {
        return image;
    }
    
    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
