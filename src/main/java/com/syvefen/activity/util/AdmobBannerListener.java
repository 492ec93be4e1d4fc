/*
 * Banner ad listener that makes the parent of the delegate's mAdmobBanner visible once an ad
 * loads. That field must already have been set by initBanner.
 */
package com.syvefen.activity.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

class AdmobBannerListener extends AdListener {
    final AdDelegate delegate;

    AdmobBannerListener(AdDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        ((ViewGroup)delegate.mAdmobBanner.getParent()).setVisibility(View.VISIBLE);
    }
}
