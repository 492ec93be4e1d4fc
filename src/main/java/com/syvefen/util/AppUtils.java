/*
 * Static helpers used across the app for screen metrics, connectivity checks, public storage
 * paths, intents (share, feedback mail, Play Store, external viewing), and formatting of numbers
 * and colours. Every member is static and no state is kept between calls. downloadMedia joins
 * several of them: it picks the image or video URL and the matching folder from
 * getPicturesDirectory or getMoviesDirectory. For videos it passes the request to DownloadTarget,
 * which saves a Glide-loaded thumbnail through saveBitmapToCache before enqueuing.
 * showLikeErrorDialog parses a Retrofit error body with ServiceResponseTypeToken and opens
 * LikeErrorDialog only for two specific error replies.
 */
package com.syvefen.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.bumptech.glide.Glide;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.ui.dialog.LikeErrorDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import retrofit.RetrofitError;

public class AppUtils {

    /**
     * Multiplies by the system display density and truncates, e.g. 8 dp at density 2.0 gives 16 px
     * and 3 dp at 1.5 gives 4 (4.5 cut down); using Resources.getSystem() means no Context is
     * needed.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A null context gives false without touching the system service; otherwise the result is true
     * only when an active network exists and is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        if (context != null) {
            // check if we can connect to the network
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkAvailable = (connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
        }
        return networkAvailable;
    }

    /**
     * Looks the platform's status_bar_height dimension up by name; when the identifier lookup
     * returns 0 (not found) the reported height is 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId =
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The returned path ends in a separator, so downloadMedia can append a file name directly; no
     * folder is created here.
     */
    public static final String getPicturesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                File.separator + "Instagram" + File.separator;
    }

    /**
     * Same shape as getPicturesDirectory, but under the public Movies folder.
     */
    public static final String getMoviesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) +
                File.separator + "Instagram" + File.separator;
    }

    /**
     * Open Google Play Store
     */
    public static void openPlayStore(Context context, String packageName) {
        // Tries the Play Store app's market scheme first; if no activity handles it, falls back to
        // the web page for the same package id.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest as given, e.g. "photo" gives
     * "Photo"; the text must be non-empty, since charAt(0) on an empty string throws.
     */
    public static String capitalize(String text) {
        return text.toUpperCase().charAt(0) + text.substring(1);
    }

    public static void shareMedia(Context context, Media media) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

        // Any type other than "image" is labelled as video; the share_text format receives the
        // label first and the media link second.
        String type = media.type.equals("image") ? context.getString(R.string.photo) :
                context.getString(R.string.video);
        String extraText = String.format(context.getString(R.string.share_text), type, media.link);
        intent.putExtra(Intent.EXTRA_TEXT, extraText);

        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Uses the device locale's grouping, e.g. 1234567 becomes "1,234,567" under an English locale
     * and "1.234.567" under a German one.
     */
    public static String formatNumber(int number) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        return df.format(number);
    }

    public static boolean isViewVisible(View view, View parent) {
        Rect childRect = new Rect();
        view.getHitRect(childRect);
        return parent.getLocalVisibleRect(childRect);
    }

    public static int getDarkPaletteColor(Palette palette, int defaultColor) {
        int color = palette.getDarkVibrantColor(defaultColor);
        // Falls back to the dark muted colour when the dark vibrant one gives 0 or the default
        // (defaultColor) itself; if both give 0, defaultColor is returned.
        if (color == 0 || color == defaultColor) {
            color = palette.getDarkMutedColor(defaultColor);
        }
        return color != 0 ? color : defaultColor;
    }

    public static void showLikeErrorDialog(Activity activity, Media media,
                                           RetrofitError error) {
        // The TypeToken subclass keeps the generic ServiceResponse<Object> type so the body
        // converter can deserialize into it.
        Type t = new ServiceResponseTypeToken().getType();
        ServiceResponse likeResponse = null;
        // Any RuntimeException while parsing is swallowed, leaving likeResponse null, so no dialog
        // is shown for bodies that are not a ServiceResponse.
        try {
            Object object = error.getBodyAs(t);
            if (object instanceof ServiceResponse) {
                likeResponse = (ServiceResponse) object;
            }
        } catch (RuntimeException e) {
            // not a fatal error, just couldn't parse response
        }
        // response was an LikeError answer
        if (activity != null && likeResponse != null && likeResponse.meta != null &&
                ("APINotAllowedError".equals(likeResponse.meta.error_type) ||
                        "you cannot like this media".equals(likeResponse.meta
                                .error_message))) {
            LikeErrorDialog.newInstance(media.link).show(activity.getFragmentManager(), "dialog");
        }
    }

    /**
     * The body starts with device maker and model, Android release and app version, then a dashed
     * separator and the message; the subject gets the app name in brackets. A null subject or
     * message becomes empty, and both are URI-encoded into the mailto URI so spaces and newlines
     * survive.
     */
    public static void sendFeedbackEmail(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        String extraData = context.getString(R.string.device) + ": ";
        // A null manufacturer or model is skipped rather than printed as "null".
        extraData += Build.MANUFACTURER == null ? "" : Build.MANUFACTURER + " ";
        extraData += Build.MODEL == null ? "" : Build.MODEL + " ";
        extraData += "\n" + context.getString(R.string.android_version) + ": " +
                android.os.Build.VERSION.RELEASE + "\n"
                + context.getString(R.string.app_version) + ": " + AppUtils.getAppVersion(context);

        subject = "[" + context.getString(R.string.app_name) + "] " +
                (subject != null ? subject : "");
        message = extraData + "\n------------------------------------\n\n" +
                (message != null ? message + "\n" : "");

        intent.setData(Uri.parse("mailto:feedback@mail.example?subject=" +
                Uri.encode(subject) + "&body=" + Uri.encode(message)));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Returns an empty string when the package lookup fails, otherwise the package's versionName.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Drops the first two hex digits, the alpha byte, of an opaque colour: 0xFF3F51B5 gives
     * "ff3f51b5", upper-cased "FF3F51B5", then "#3F51B5".
     */
    public static String toHexColor(int color) {
        return "#" + Integer.toHexString(color).toUpperCase().substring(2);
    }

    public static void downloadMedia(Context context, Media media) {
        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Images are the default; videos swap in the video URL and the Movies folder.
        String url = media.images.standard_resolution.url;
        String path = getPicturesDirectory();
        if (media.isVideo()) {
            url = media.videos.standard_resolution.url;
            path = getMoviesDirectory();
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file name is everything after the last '/', e.g. ".../abc.mp4" gives "abc.mp4".
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

        File file = new File(path);
        // mkdir makes only the last folder level; a folder that already exists is left as it is.
        file.mkdir();

        path = path + fileName;

        request.setDestinationUri(Uri.fromFile(new File(path)));
        // Lets the media scanner index the finished file so gallery apps can list it.
        request.allowScanningByMediaScanner();

        if (media.isVideo()) {
            // For videos the enqueue waits for Glide to deliver the thumbnail bitmap;
            // DownloadTarget saves it to the cache as fileName plus ".png" and then enqueues this
            // same request.
            Glide.with(context)
                    .load(media.images.standard_resolution.url)
                    .asBitmap()
                    .into(new DownloadTarget(context, fileName, downloadManager, request));
        } else {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Writes the bitmap as PNG into the app's external cache dir, replacing any file of that name,
     * and returns a file Uri to it; the quality value 100 has no effect for lossless PNG.
     */
    public static Uri saveBitmapToCache(Context context, String fileName, Bitmap bmp) throws IOException {
        File file = new File(context.getExternalCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        return Uri.fromFile(file);
    }

    public static void openInExternalApp(Activity activity, Media media) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(media.link)));
    }

    public static void copyToClipboard(Context context, int labelId, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText(context
                .getString(labelId), text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * GradientDrawable reads four corners clockwise from top-left, each as an x,y pair. So
     * upperRadius sets top-left, lowerRadius top-right, rightRadius bottom-right and leftRadius
     * bottom-left, each corner circular.
     */
    public static void setCorners(GradientDrawable drawable, float upperRadius,
                                  float lowerRadius, float rightRadius, float leftRadius) {
        float[] radii = {upperRadius, upperRadius, lowerRadius, lowerRadius,
                rightRadius, rightRadius, leftRadius, leftRadius};
        drawable.setCornerRadii(radii);
    }

    /**
     * Only width is compared. Example: outWidth 2000 and reqWidth 300 give halfWidth 1000; 1000 >
     * 300 makes it 2, 500 > 300 makes it 4, and 250 stops the loop. So 4 is returned, and the
     * decoded width of 500 stays at or above 300. A width at or below reqWidth returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // Raw width of image
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth) {
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps width larger
            // than the requested width
            while (halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Sets the height of the view from the given width and the aspect ratio of the media
     */
    public static void setAspectRatioHeight(View view, int width, Media media) {
        // Holds width over height; dividing the target width by it gives the height, e.g.
        // 1080x1350 media shown 540 px wide gives 0.8 and a height of 675.
        float aspectRatioInverted =
                (float) media.images.standard_resolution.width / media.images.standard_resolution.height;
        view.getLayoutParams().height = (int) (width / aspectRatioInverted);
    }

    /**
     * An empty array gives true.
     */
    public static boolean allTrue(boolean[] array) {
        for (boolean value : array) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

}
