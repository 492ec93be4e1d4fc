/*
 * Base class for activities that adds shared helpers on top of AppCompatActivity: theme selection,
 * opening a tag screen, orientation checks, the premium and install dialogs, sharing media to one
 * target app, and ads. All three share methods build an ACTION_SEND intent and pass it to
 * launchShareIntent. That method either aims the intent at the matching app or falls back to the
 * install dialog. A single AdManager is created lazily by whichever of showBanner or
 * loadInterstitial runs first. The lifecycle overrides resume, pause and destroy its banner only
 * once it exists.
 */
package com.syvefen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewStub;

import com.google.gson.Gson;
import com.syvefen.activity.ads.AdManager;
import com.syvefen.free.R;
import com.syvefen.model.Tag;
import com.syvefen.ui.dialog.InstallAppDialog;
import com.syvefen.ui.dialog.PremiumInfoDialog;
import com.syvefen.util.Preferences;
import com.syvefen.util.ThemeUtils;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Stays null until the first showBanner or loadInterstitial call creates it, so every
     * lifecycle method checks for null before using it.
     */
    private AdManager adManager;

    @Override
    public void setTheme(int theme) {
        // isFreeVersion() returns true, so the else branch runs and the theme id reaches the
        // framework unchanged; the first branch would map it through Preferences.getThemedStyle.
        if (!isFreeVersion()) {
            super.setTheme(Preferences.getThemedStyle(this, theme));
        } else {
            super.setTheme(theme);
        }
    }

    protected void startTagActivity(Tag tag) {
        Intent intent = new Intent(this, TagActivity.class);
        // The Tag crosses to TagActivity as a Gson JSON string under the "TAG" extra, so the
        // receiving side must decode it with a matching Gson mapping.
        intent.putExtra("TAG", new Gson().toJson(tag));
        startActivity(intent);
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isFreeVersion() {
        // Compares two equal string literals, so the result is always true and every free-version
        // branch in this class runs.
        return "free".equals("free");
    }

    protected void showPremiumInfo(String extraInfo) {
        // A null extraInfo gives the generic dialog; any other value names a feature through
        // newInstanceWithFeature.
        PremiumInfoDialog dialog = extraInfo == null
                ? PremiumInfoDialog.newInstance()
                : PremiumInfoDialog.newInstanceWithFeature(extraInfo);
        // The lookup by the "premium_info" tag stops a repeated call from stacking a second
        // dialog; in that case the dialog built above is just dropped.
        if (getFragmentManager().findFragmentByTag("premium_info") == null) {
            dialog.show(getFragmentManager(), "premium_info");
        }
    }

    public void showInstallAppDialog() {
        InstallAppDialog dialog = new InstallAppDialog();
        // Shown under the tag "dialog" without first looking for one already showing;
        // launchShareIntent calls this when no matching app accepts the intent.
        dialog.show(getFragmentManager(), "dialog");
    }

    public void shareImageWithText(Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type set here also decides which activities queryIntentActivities returns in
        // launchShareIntent.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        launchShareIntent(intent);
    }

    protected void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        launchShareIntent(intent);
    }

    protected void shareVideo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Videos use a wildcard video type and go out with an empty caption, unlike images, which
        // use image/jpeg and may carry text.
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        launchShareIntent(intent);
    }

    /**
     * Targets the first resolved activity whose package name contains the Instagram package, using
     * request code 1. If none resolves, including an empty result, the install-app dialog is shown
     * instead.
     */
    private void launchShareIntent(Intent intent) {
        // Flags 0 adds no filtering, so the list holds every activity that accepts this action and
        // MIME type.
        List<ResolveInfo> allInfo = getPackageManager().queryIntentActivities(intent, 0);

        // if Instagram is installed, launch intent
        if (!allInfo.isEmpty()) {
            for (ResolveInfo info: allInfo) {
                String packageName = info.activityInfo.packageName;
                // This is a substring match, so any package whose name contains the string
                // qualifies. Setting the component makes the intent explicit, which skips the
                // system chooser.
                if (packageName.contains("com.instagram.android")) {
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    startActivityForResult(intent, 1);
                    return;
                }
            }
        }

        showInstallAppDialog();
    }

    protected void showBanner() {
        if (isFreeVersion()) {
            // The current layout must include a ViewStub with id banner_stub; screens without one
            // get no banner, and no AdManager is created here.
            ViewStub viewStub = (ViewStub) findViewById(R.id.banner_stub);
            if (viewStub != null) {
                if (adManager == null) {
                    adManager = new AdManager(this);
                }

                adManager.loadBanner(viewStub);
            }
        }
    }

    protected void loadInterstitial() {
        if (isFreeVersion()) {
            if (adManager == null) {
                adManager = new AdManager(this);
            }

            adManager.loadInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These three screens keep the navigation bar color they set themselves; every other
        // subclass is reset to the default color on each resume.
        if (this instanceof MediumDetailActivity
                || this instanceof ProfileActivity
                || this instanceof ZoomImageActivity) {
            // no nav bar color changing
        } else {
            ThemeUtils.applyDefaultNavigationBarColor(this);
        }

        if (adManager != null) {
            adManager.resumeBanner();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused here and destroyed in onDestroy, mirroring resumeBanner in
        // onResume, and each step runs before the matching super call.
        if (adManager != null) {
            adManager.pauseBanner();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroyBanner();
        }

        super.onDestroy();
    }
}
