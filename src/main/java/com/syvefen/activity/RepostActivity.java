/*
 * The screen has no layout of its own: onCreate either shows the premium notice, skips straight to
 * onRepostConfirmed, or shows a RepostDialog whose confirmation calls back into onRepostConfirmed.
 * That step copies the caption, then shares the image after Glide has written it to the cache, or
 * hands videos to RepostTask, which calls downloadVideo off the main thread. The activity stays
 * open until the share's result arrives in onActivityResult.
 */
package com.syvefen.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.ui.dialog.RepostDialog;
import com.syvefen.ui.dialog.RepostListener;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Reposts the medium in the "medium" extra (Media as JSON) through the official app: the photo or
 * video is downloaded to the cache and shared, and the caption is copied to the clipboard. The free
 * build allows R.integer.free_reposts reposts, then shows the premium dialog instead.
 */
public class RepostActivity extends BaseActivity implements RepostListener {

    Media medium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medium = new Gson().fromJson(getIntent().getStringExtra("medium"), Media.class);

        // On recreation nothing is shown or counted again; the early return below means a restore
        // never starts a second repost.
        if (savedInstanceState != null) {
            // The fragment manager restores a showing repost dialog without its listener.
            Fragment restored = getFragmentManager().findFragmentByTag("dialog");
            if (restored instanceof RepostDialog) {
                ((RepostDialog) restored).setListener(this);
            }
            return;
        }
        // Only the quota check happens here; the count goes up in onRepostConfirmed, after the
        // user confirms or when confirmation is skipped.
        if (isFreeVersion() && !AccountStore.hasRemainingReposts(this)) {
            showPremiumInfo(getString(R.string.premium_feature_repost));
        } else if (RepostDialog.isRepostSuppressed(this)) {
            // With the confirmation turned off, the repost starts at once and no dialog is shown.
            onRepostConfirmed();
        } else {
            // The dialog previews the video for videos and the image otherwise, both in standard
            // resolution.
            String url = medium.isVideo() ? medium.videos.standard_resolution.url : medium.images.standard_resolution.url;
            RepostDialog dialog = RepostDialog.newInstance(Uri.parse(url), caption(), medium);
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onRepostConfirmed() {
        // The repost is counted before the download, so one that fails while downloading still
        // uses up a free repost.
        if (isFreeVersion()) {
            AccountStore.incrementUsedReposts(this);
        }
        // A medium without a caption leaves the clipboard untouched.
        if (caption() != null) {
            AppUtils.copyToClipboard(this, R.string.clipboard_comment_label, caption());
        }

        if (medium.isVideo()) {
            new RepostTask(this).execute();
        } else {
            Glide.with(this).load(medium.images.standard_resolution.url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    try {
                        Uri uri = AppUtils.saveBitmapToCache(RepostActivity.this, medium.id + ".png", resource);
                        Toast.makeText(RepostActivity.this, R.string.repost_caption_copied, Toast.LENGTH_LONG).show();
                        shareImageWithText(uri, caption());
                    } catch (IOException e) {
                        // On a failed save only the stack trace is printed: no toast, no share,
                        // and the activity stays open.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Null when the medium has no caption, for both the dialog and the clipboard.
     */
    private String caption() {
        return medium.caption != null ? medium.caption.text : null;
    }

    /**
     * Runs on RepostTask's background thread.
     */
    Uri downloadVideo(String url) throws IOException {
        // FileOutputStream truncates an existing file, so reposting the same video again rewrites
        // the file named after its id.
        File file = new File(getExternalCacheDir(), medium.id + ".mp4");
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when the copy throws, and the IOException still reaches
            // RepostTask.
            in.close();
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * The share to the official app (request 1) is the last step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            finish();
        }
    }
}
