/*
 * Shows ads for a FragmentActivity: a full-screen interstitial gated by two stored timestamps, and
 * a banner inflated into a ViewStub with a button that opens the premium info dialog. Both load
 * requests are built the same way, with every entry of Config.ADMOB_TEST_DEVICES added as a test
 * device. Only the ADMOB network is handled, so for any other configured network both init methods
 * do nothing. The banner found by initBanner is kept in mAdmobBanner, and onResume, onPause and
 * onDestroy forward the activity lifecycle to it.
 */
package com.syvefen.activity.util;

import android.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvefen.Config;
import com.syvefen.R;
import com.syvefen.fragment.dialog.PremiumInfoFragment;
import com.syvefen.util.Store;

public class AdDelegate {
    /**
     * Milliseconds in two days: 2 × 24 × 60 × 60 × 1000 = 172,800,000. ONE_DAY is half of that,
     * 86,400,000.
     */
    private static final long TWO_DAYS = 2l * 24l * 60l * 60l * 1000l;
    private static final long ONE_DAY = TWO_DAYS / 2;
    FragmentActivity mActivity;
    /**
     * Null until initBanner finds the banner view, which is why each lifecycle method checks it
     * first.
     */
    protected AdView mAdmobBanner;

    public AdDelegate(FragmentActivity activity) {
        mActivity = activity;
    }

    public void initInterstitial() {
        // Loads only when the first launch is at least two days old and the last shown
        // interstitial is at least one day old. Example: with the first launch 3 days ago and the
        // last interstitial 20 hours ago, the second test fails and nothing loads.
        if(Store.getFirstLaunchTimestamp(mActivity) <= System.currentTimeMillis() - TWO_DAYS &&
                Store.getInterstitialTimestamp(mActivity) <= System.currentTimeMillis() - ONE_DAY) {
            if (Config.INTERSTITIAL_NETWORK == Config.AdNetwork.ADMOB) {
                final InterstitialAd interstitial = new InterstitialAd(mActivity);
                interstitial.setAdUnitId(mActivity.getString(R.string.ad_unit_id_main_interstitial));
                AdRequest.Builder builder =new AdRequest.Builder();
                for (String testDevice : Config.ADMOB_TEST_DEVICES) {
                    builder = builder.addTestDevice(testDevice);
                }
                interstitial.loadAd(builder.build());
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // The ad is shown as soon as it loads. The timestamp is written only after
                        // show, so a failed load does not start the one-day wait.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            Store.setInterstitialTimestamp(mActivity, System.currentTimeMillis());
                        }
                    }

                });
            }
        }
    }


    /**
     * For a non-ADMOB network bannerContainer stays null and nothing else happens. Inflating
     * replaces the stub in its parent, so each stub can be used only once.
     */
    public void initBanner(ViewStub viewStub) {
        View bannerContainer = null;
        if (Config.BANNER_NETWORK == Config.AdNetwork.ADMOB) {
            viewStub.setLayoutResource(R.layout.view_admob_banner);
            bannerContainer = viewStub.inflate();
        }

        if(bannerContainer != null) {
            mAdmobBanner = (AdView) bannerContainer.findViewById(R.id.admob_banner);
            if (mAdmobBanner != null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                for (String testDevice : Config.ADMOB_TEST_DEVICES) {
                    builder = builder.addTestDevice(testDevice);
                }
                mAdmobBanner.loadAd(builder.build());
                mAdmobBanner.setAdListener(new AdListener() {
                    // Makes the banner's parent visible only after an ad has loaded, and that
                    // parent must be a ViewGroup.
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ((ViewGroup)mAdmobBanner.getParent()).setVisibility(View.VISIBLE);
                    }
                });
            }


            // The remove-ad button is optional in the layout. When it is present, it opens
            // PremiumInfoFragment with the remove-ads feature text through the activity's
            // framework fragment manager, under the tag "dialog".
            View removeAdButton = bannerContainer.findViewById(R.id.remove_ad_button);
            if (removeAdButton != null) {
                removeAdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment fragment = PremiumInfoFragment.newInstance(mActivity.getString(R.string.premium_feature_remove_ads));
                        fragment.show(mActivity.getFragmentManager(), "dialog");
                    }
                });
            }
        }
    }

    /**
     * These lifecycle calls do nothing until initBanner has found a banner.
     */
    public void onResume() {
        if(mAdmobBanner != null) {
            mAdmobBanner.resume();
        }
    }

    public void onPause() {
        if(mAdmobBanner != null) {
            mAdmobBanner.pause();
        }
    }

    public void onDestroy() {
        if(mAdmobBanner != null) {
            mAdmobBanner.destroy();
        }
    }

}
