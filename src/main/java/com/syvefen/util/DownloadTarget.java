/*
 * Glide target that finishes a video download begun in AppUtils.downloadMedia. When the thumbnail
 * bitmap is ready, it is saved to the external cache as a PNG named after the video file, and then
 * the prepared DownloadManager request is enqueued. The request is enqueued even when saving the
 * bitmap throws.
 */
package com.syvefen.util;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;

final class DownloadTarget extends SimpleTarget<Bitmap> {

    final Context context;
    final String fileName;
    final DownloadManager downloadManager;
    final DownloadManager.Request request;

    DownloadTarget(Context context, String fileName,
                   DownloadManager downloadManager, DownloadManager.Request request) {
        this.context = context;
        this.fileName = fileName;
        this.downloadManager = downloadManager;
        this.request = request;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        try {
            AppUtils.saveBitmapToCache(context, fileName + ".png", bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        downloadManager.enqueue(request);
    }
}
