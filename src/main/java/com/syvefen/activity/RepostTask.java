/*
 * Downloads the medium's standard-resolution video off the main thread through the activity, then
 * toasts the outcome and hands the resulting Uri to shareVideo.
 */
package com.syvefen.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvefen.free.R;

import java.io.IOException;

class RepostTask extends AsyncTask<Void, Void, Uri> {

    /**
     * Held strongly for as long as the task runs; it supplies the medium, the download and the
     * share target.
     */
    final RepostActivity activity;

    RepostTask(RepostActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        return downloadVideo(voids);
    }

    protected Uri downloadVideo(Void... params) {
        Uri uri = null;

        try {
            // On IOException the trace is printed and null is returned. onVideoDownloaded then
            // shows the network error and shares nothing.
            uri = activity.downloadVideo(activity.medium.videos.standard_resolution.url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri) {
        onVideoDownloaded(uri);
    }

    protected void onVideoDownloaded(Uri uri) {
        super.onPostExecute(uri);
        if (uri == null) {
            Toast.makeText(activity, R.string.error_network, Toast.LENGTH_LONG).show();
            return;
        }
        // On success the user is told the caption was copied, then BaseActivity.shareVideo sends
        // the video to the matching app or shows the install dialog.
        Toast.makeText(activity, R.string.repost_caption_copied, Toast.LENGTH_LONG).show();
        activity.shareVideo(uri);
    }
}
