/*
 * Shared base for the app's activities, holding navigation, sharing and ad helpers. Navigation
 * helpers serialize a User or Tag to JSON with Gson and pass it as an Intent extra to detail and
 * list activities. Share helpers build ACTION_SEND intents and hand them to an activity from the
 * Instagram package, or show a dialog when none is found. Ads load only when the free resource
 * flag is set; initBannerAd looks up views, so it must run after setContentView, and the lifecycle
 * overrides resume, pause and destroy the banner once it exists.
 */
package com.syvefen.activitiy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.syvefen.R;
import com.syvefen.fragment.dialog.NoInstagramFragment;
import com.syvefen.fragment.dialog.PremiumInfoFragment;
import com.syvefen.model.Tag;
import com.syvefen.model.User;
import com.syvefen.util.Store;
import com.syvefen.util.Utils;

import java.util.List;

public class BaseActivity extends ActionBarActivity {

	public static final String EXTRA_MEDIUM = "medium";
	public static final String EXTRA_LAUNCH_DIRECT = "direct";

	public static final String COM_INSTAGRAM_ANDROID = "com.instagram.android";

	/**
	 * Request code for the follower and following lists, so subclasses can match the result in
	 * onActivityResult.
	 */
	protected static final int REQUEST_CODE_USER_FOLLOW_COUNT = 1;

	public static final int UPLOAD_MEDIA = 1;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, so TWO_DAYS is 172,800,000 ms; both are compared
	 * against System.currentTimeMillis().
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	private static final long TWO_DAYS = 2 * ONE_DAY;

	/**
	 * Each AdRequest builder registers these device ids, so those devices receive test ads.
	 */
	private static final String[] TEST_DEVICES = new String[] { "B41F57BC5C31777FBB3B87641FE34472", "2CA526D387658CFC3D6BD0AD0D51E6CE" };

	protected AdView mBannerAd;
	protected InterstitialAd mInterstitialAd;

	/* Events */
	public static class ShowUserDetailEvent {
		public User user;
		/**
		 * showUserDetail accepts null here and then starts the detail screen without a
		 * shared-element transition.
		 */
		public View transitionView;

		public ShowUserDetailEvent(User user, View transitionView) {
			this.user = user;
			this.transitionView = transitionView;
		}
	}

	/* Events */
	public static class ShowTagDetailEvent {
		public Tag tag;

		public ShowTagDetailEvent(Tag tag) {
			this.tag = tag;
		}
	}

	/* Events */
	public static class ShowPremiumInfoEvent {
		public String featureText;

		public ShowPremiumInfoEvent(String featureText) {
			this.featureText = featureText;
		}
	}

	public static class UserSearchResultEvent {
		public List<User> result;

		public UserSearchResultEvent(List<User> users) {
			this.result = users;
		}
	}

	public static class TagSearchResultEvent {
		public List<Tag> result;

		public TagSearchResultEvent(List<Tag> tags) {
			this.result = tags;
		}
	}

	/**
	 * The user travels as a JSON string under "user". With no transition view, EXTRA_LAUNCH_DIRECT
	 * is set to true and the activity starts plainly. Otherwise a scene transition animates the
	 * given view under the transition_user_detail name, which the target layout must also use for
	 * the animation to match.
	 */
	protected void showUserDetail(User user, View transitionView) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		Gson gson = new Gson();
		intent.putExtra("user", gson.toJson(user));

		if (transitionView == null) {
			intent.putExtra(EXTRA_LAUNCH_DIRECT, true);
			startActivity(intent);
		}
		else {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, transitionView, getString(R.string.transition_user_detail));
			ActivityCompat.startActivity(this, intent, options.toBundle());
		}
	}

	protected void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	protected void showAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	protected void showTags(Tag tag) {
		Intent i = new Intent(this, TagsActivity.class);
		Gson gson = new Gson();
		i.putExtra("TAG", gson.toJson(tag));
		startActivity(i);
	}

	/**
	 * Mode 1 opens the follower list and mode 2 (showUserFollowing) the following list; both start
	 * for a result under REQUEST_CODE_USER_FOLLOW_COUNT.
	 */
	protected void showUserFollowers(User user) {
		Intent i = new Intent(this, UserListActivity.class);
		Gson gson = new Gson();
		i.putExtra("user", gson.toJson(user));
		i.putExtra("mode", 1);
		startActivityForResult(i, REQUEST_CODE_USER_FOLLOW_COUNT);
	}

	protected void showUserFollowing(User user) {
		Intent i = new Intent(this, UserListActivity.class);
		Gson gson = new Gson();
		i.putExtra("user", gson.toJson(user));
		i.putExtra("mode", 2);
		startActivityForResult(i, REQUEST_CODE_USER_FOLLOW_COUNT);
	}

	protected void showPremiumInfo(String featureName) {
		PremiumInfoFragment fragment;
		// A null name selects the factory without a feature text.
		if (featureName == null)
			fragment = PremiumInfoFragment.newInstance();
		else
			fragment = PremiumInfoFragment.newInstance(featureName);

		// Looking up the "premium_info" tag keeps a second dialog from stacking over one already
		// shown, for example after repeated taps.
		if (getSupportFragmentManager().findFragmentByTag("premium_info") == null)
			fragment.show(getSupportFragmentManager(), "premium_info");
	}

	/**
	 * There is no tag check here, so each call adds another dialog.
	 */
	public void showInstagramInfo() {
		NoInstagramFragment prev = new NoInstagramFragment();
		prev.show(getSupportFragmentManager(), "dialog");
	}

	public void sharePhoto(Uri uri, String caption) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);
		shareWithInstagram(share);
	}

	protected void sharePhoto(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		shareWithInstagram(share);
	}

	protected void shareVideo(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Videos are shared with an empty caption.
		share.putExtra(Intent.EXTRA_TEXT, "");
		shareWithInstagram(share);
	}

	/**
	 * Lists the activities that accept the intent and takes the first one whose package name
	 * contains the Instagram package string. It pins that component so no chooser appears and
	 * starts it for a result with UPLOAD_MEDIA. An empty list or no match falls through to the
	 * no-Instagram dialog.
	 */
	private void shareWithInstagram(Intent share) {
		// Check known Intent of Instagram
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				if (packageName.contains(COM_INSTAGRAM_ANDROID)) {
					share.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					startActivityForResult(share, UPLOAD_MEDIA);
					return;
				}
			}
		}
		showInstagramInfo();
	}

	/**
	 * Does nothing in non-free builds, or when the layout has no adview, leaving mBannerAd null so
	 * the lifecycle calls skip it.
	 */
	protected void initBannerAd() {
		if (getResources().getBoolean(R.bool.free)) {
			mBannerAd = (AdView) findViewById(R.id.adview);
			if (mBannerAd != null) {

				AdRequest.Builder builder = new AdRequest.Builder();
				for (String testDevice : TEST_DEVICES)
					builder = builder.addTestDevice(testDevice);

				mBannerAd.loadAd(builder.build());
				// The banner's parent container is made visible only once an ad has actually
				// loaded.
				mBannerAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						((ViewGroup) mBannerAd.getParent()).setVisibility(View.VISIBLE);
					}
				});

				// The optional remove-ad button opens the premium dialog with the remove-ads
				// feature text.
				View removeAdButton = findViewById(R.id.remove_ad_button);
				if (removeAdButton != null) {
					removeAdButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPremiumInfo(getString(R.string.premium_feature_remove_ads));
						}
					});
				}
			}
		}
	}

	/**
	 * Three gates: free build, first launch at least two days ago, and the last interstitial at
	 * least one day ago. Example: first launch 3 days ago passes the first check, but a last
	 * showing 20 hours ago fails the second (20 h < 24 h), so nothing loads.
	 */
	protected void initInterstitialAd() {
		if (getResources().getBoolean(R.bool.free)) {
			if (Store.getFirstLaunchTimestamp(this) <= System.currentTimeMillis() - TWO_DAYS) {
				if (Store.getInterstitialTimestamp(this) <= System.currentTimeMillis() - ONE_DAY) {
					mInterstitialAd = new InterstitialAd(this);
					mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_main_interstitial));

					AdRequest.Builder builder = new AdRequest.Builder();
					for (String testDevice : TEST_DEVICES)
						builder = builder.addTestDevice(testDevice);

					mInterstitialAd.loadAd(builder.build());
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							// The ad is shown as soon as it loads.
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
								// The timestamp is written only when an ad is really shown, so a
								// failed load does not use up the day's slot.
								Store.setInterstitialTimestamp(BaseActivity.this, System.currentTimeMillis());
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// MediumDetailActivity is left out of the navigation bar coloring.
		if (!(this instanceof MediumDetailActivity))
			Utils.setNavigationBarColor(this);

		if (mBannerAd != null)
			mBannerAd.resume();
	}

	@Override
	protected void onPause() {
		// The banner is paused before super.onPause() and, in onDestroy, destroyed before
		// super.onDestroy().
		if (mBannerAd != null)
			mBannerAd.pause();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mBannerAd != null)
			mBannerAd.destroy();

		super.onDestroy();
	}

	protected boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	protected boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Reads the same flag that gates both ad paths.
	 */
	protected boolean isFree() {
		return getResources().getBoolean(R.bool.free);
	}
}
