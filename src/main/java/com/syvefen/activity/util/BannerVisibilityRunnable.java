/*
 * Runnable that makes the parent of its listener's AppBrain banner visible. That parent must be a
 * ViewGroup.
 */
package com.syvefen.activity.util;

import android.view.View;
import android.view.ViewGroup;

class BannerVisibilityRunnable implements Runnable {
    final AppBrainBannerListener listener;

    BannerVisibilityRunnable(AppBrainBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((ViewGroup)listener.banner.getParent()).setVisibility(View.VISIBLE);
    }
}
