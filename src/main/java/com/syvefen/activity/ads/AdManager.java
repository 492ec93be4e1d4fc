package com.syvefen.activity.ads;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvefen.AdConfig;
import com.syvefen.AdProvider;
import com.syvefen.free.R;
import com.syvefen.ui.dialog.PremiumInfoDialog;
import com.syvefen.util.AccountStore;

/**
 * Holds the banner view found by loadBanner so the pause, resume and destroy methods can reach it.
 */
public class AdManager {

	protected AdView adView;

	FragmentActivity host;

	public AdManager( FragmentActivity host ) {
		this.host = host;

	}

	/**
	 * Load interstitial ad for the activity.
	 */
	public void loadInterstitial() {
		// First launch was at least 2 days ago
		boolean accountCreatedEnough = AccountStore.getFirstLaunchTimestamp( host ) <= System.currentTimeMillis() - 172800000l;
		// Last interstitial was displayed at least 1 day ago
		boolean lastInterstitialEnough = AccountStore.getInterstitialTimestamp( host ) <= System.currentTimeMillis() - 86400000l;
		// Make sure AdMob is selected as ad provider
		boolean adMobAvailable = AdConfig.interstitialAdProvider == AdProvider.ADMOB;

		// All three checks must pass. 172800000 ms is 48 hours and 86400000 ms is 24 hours, so an
		// app first launched 30 hours ago gets no interstitial.
		if( accountCreatedEnough && lastInterstitialEnough && adMobAvailable ) {
			// Load interstitial
			final InterstitialAd interstitial = new InterstitialAd( host );
			interstitial.setAdUnitId( host.getString( R.string.ad_unit_id_main_interstitial ) );
			AdRequest.Builder adRequest = new AdRequest.Builder();
			// Each test device id is added in turn, keeping the returned builder. An empty list
			// adds none.
			for( String deviceId : AdConfig.testDeviceIds ) {
				adRequest = adRequest.addTestDevice( deviceId );
			}
			interstitial.loadAd( adRequest.build() );
			// Showing happens inside this listener, so the interstitial timestamp is saved only
			// when that branch runs, not when loading starts.
			interstitial.setAdListener( new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Show interstitial after it was loaded
					if( interstitial.isLoaded() ) {
						interstitial.show();
						// Update last interstitial was displayed timestamp
						AccountStore.setInterstitialTimestamp( host, System.currentTimeMillis() );
					}
				}
			} );
		}
	}

	/**
	 * Load the AdMob banner ad into the given view stub
	 */
	public void loadBanner( ViewStub bannerStub ) {
		// Inflate view stub
		View adView = null;
		if( AdConfig.bannerAdProvider == AdProvider.ADMOB ) {
			bannerStub.setLayoutResource( R.layout.view_admob_banner );
			adView = bannerStub.inflate();
		}
		// Any provider other than AdMob leaves the stub uninflated and sets up no banner or
		// button. this.adView keeps its earlier value.
		if( adView == null ) {
			return;
		}
		// Init banner ad
		this.adView = (AdView)adView.findViewById( R.id.admob_banner );
		// A layout without R.id.admob_banner skips the ad request but still wires the remove-ads
		// button.
		if( this.adView != null ) {
			AdRequest.Builder bannerRequest = new AdRequest.Builder();
			for( String deviceId : AdConfig.testDeviceIds ) {
				bannerRequest = bannerRequest.addTestDevice( deviceId );
			}
			this.adView.loadAd( bannerRequest.build() );
			// The banner's parent is shown only from this listener, and the cast requires that
			// parent to be a ViewGroup.
			this.adView.setAdListener( new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Ad loaded, show banner container
					((ViewGroup)AdManager.this.adView.getParent()).setVisibility( View.VISIBLE );
				}
			} );
		}
		// Init remove ads button
		View removeAdButton = adView.findViewById( R.id.remove_ad_button );
		if( removeAdButton != null ) {
			removeAdButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					PremiumInfoDialog.newInstanceWithFeature( host.getString( R.string.premium_feature_remove_ads ) ).show( host.getFragmentManager(), "dialog" );
				}
			} );
		}
	}

	/**
	 * Does nothing until loadBanner has found the banner view, so it may be called whatever the
	 * provider.
	 */
	public void pauseBanner() {
		if( adView != null ) {
			adView.pause();
		}
	}

	public void resumeBanner() {
		if( adView != null ) {
			adView.resume();
		}
	}

	public void destroyBanner() {
		if( adView != null ) {
			adView.destroy();
		}
	}

}
