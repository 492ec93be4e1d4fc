/*
 * AppBrain banner listener that posts a runnable one second after each ad request finishes,
 * successful or not, and that runnable makes the banner's parent visible.
 */
package com.syvefen.activity.util;

import android.os.Handler;

import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;

class AppBrainBannerListener implements BannerListener {
    final AdDelegate delegate;
    final AppBrainBanner banner;

    AppBrainBannerListener(AdDelegate delegate, AppBrainBanner banner) {
        this.delegate = delegate;
        this.banner = banner;
    }

    public void onClick() {
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    public void onAdRequestDone(boolean success) {
        new Handler().postDelayed(new BannerVisibilityRunnable(this), 1000);
    }
}
