/*
 * Reacts to download-complete broadcasts by posting a notification for a successful download, with
 * a preview picture, a tap that views the file and a share action. onReceive looks the download up
 * in DownloadManager and decides from its local URI whether it is a video or an image. A video's
 * preview comes from a matching file in the external cache. An image's preview comes from decoding
 * the download itself at a screen-based sample size. decodeUri and findCachedBitmap supply these
 * bitmaps and return null when nothing loads.
 */
package com.syvefen.receiver;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.syvefen.free.R;
import com.syvefen.util.AppUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadImageReceiver extends BroadcastReceiver {

    private static final String logTag = DownloadImageReceiver.class.getSimpleName();

    public DownloadImageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bitmap bmp = null;
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = mgr.query(query);
            // Only the first row is read, and only when its status is successful; failed or
            // missing downloads post nothing.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    Intent viewIntent = new Intent();
                    viewIntent.setAction(android.content.Intent.ACTION_VIEW);

                    Intent shareIntent = new Intent();

                    String nTitle = null;

                    // Treated as video unless the URI contains "Pictures" or ".png":
                    // .../Movies/clip.mp4 is a video, while .../Pictures/a.jpg is an image.
                    if (!uriString.contains("Pictures") && !uriString.contains(".png")) {
                        viewIntent.setDataAndType(Uri.parse(uriString), "video/*");
                        // Null when no cache file matches, which leaves the notification without a
                        // preview bitmap.
                        bmp = this.findCachedBitmap(context, uriString);
                        nTitle = context.getString(R.string.download_video_completed);

                        shareIntent.setType("video/mp4");

                    } else {
                        viewIntent.setDataAndType(Uri.parse(uriString), "image/*");

                        BitmapFactory.Options o = new BitmapFactory.Options();
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                        Display display = wm.getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        // AppUtils computes the sample size from the screen width in pixels;
                        // BitmapFactory then keeps every nth pixel in each dimension.
                        AppUtils.calculateInSampleSize(o, metrics.widthPixels);

                        o.inSampleSize = AppUtils.calculateInSampleSize(o, metrics.widthPixels);

                        try {
                            bmp = decodeUri(context, Uri.parse(uriString), o);
                        } catch (OutOfMemoryError e) {
                            // The retry at sample size 4 keeps one pixel in 16; an
                            // OutOfMemoryError from this second decode is not caught.
                            o.inSampleSize = 4;
                            bmp = decodeUri(context, Uri.parse(uriString), o);
                        }

                        nTitle = context.getString(R.string.download_image_completed);
                        shareIntent.setType("image/png");
                    }

                    // View uses request code 0 and share the download id, so each download's share
                    // sends its own file. Their different actions keep them separate PendingIntents.
                    PendingIntent view = PendingIntent.getActivity(context, 0, viewIntent, 0);


                    shareIntent.setAction(android.content.Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));

                    PendingIntent pShare = PendingIntent.getActivity(context, (int) downloadId, shareIntent, 0);


                    Notification.Builder n = new Notification.Builder(context);
                    n.setSmallIcon(R.drawable.ic_photo_white_24dp)
                            .setContentIntent(view)
                            .setContentTitle(nTitle)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(bmp).setBigContentTitle(nTitle))
                            .addAction(R.drawable.ic_share_grey600_24dp, context.getResources().getString(R.string.share), pShare);

                    // setColor exists only from Lollipop (API 21), so older versions skip the
                    // accent colour.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        n.setColor(context.getResources().getColor(R.color.blue_imagine));
                    }

                    NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The download id, truncated to int, is the notification id, so each download
                    // gets its own notification.
                    nManager.notify((int) downloadId, n.build());
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened. The decode honours the sample size set in options.
     */
    private Bitmap decodeUri(Context ctx, Uri selectedImage, BitmapFactory.Options options) {
        Bitmap result = null;
        ContentResolver resolver = ctx.getContentResolver();
        try {
            // Opens the URI read-only through the ContentResolver, which accepts both file and
            // content URIs.
            AssetFileDescriptor afd = resolver.openAssetFileDescriptor(selectedImage, "r");
            FileDescriptor fd = afd.getFileDescriptor();
            result = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
        return result;
    }

    private Bitmap findCachedBitmap(Context ctx, String uri) {
        Bitmap result = null;
        // Only the file name is used, for example abc123.mp4 from a local file URI.
        File myFile = new File(uri);
        File dir = ctx.getExternalCacheDir();
        for (File f : dir.listFiles()) {
            // Matches a cache file whose name, without .png or .mp4, appears in the download's
            // name without .png. For example, download abc123.mp4 and cache file abc123.png give
            // abc123.mp4 containing abc123, which is a match.
            if (myFile.getName().replace(".png", "").contains(f.getName().replace(".png", "").replace(".mp4", ""))) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    result = BitmapFactory.decodeStream(
                            new FileInputStream(f), null, options);
                    // Stops at the first matching cache file that opens; one that fails to open is
                    // logged and the search goes on.
                    break;
                } catch (FileNotFoundException e) {
                    Log.d(logTag, e.getMessage());
                }
            }
        }
        return result;
    }
}
