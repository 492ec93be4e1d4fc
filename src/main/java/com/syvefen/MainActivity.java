/*
 * Hosts the main screen. It sends users without a selected account to authentication, builds the
 * navigation drawer, and swaps content fragments into one container in response to bus events.
 * Drawer content goes in under the tag "frag" with at most one back-stack entry, so the back key
 * and the feed item find it by tag and drop back to the feed by removing it and clearing the
 * stack. It also starts camera and gallery intents and shares what they return, keeping the camera
 * output URI across recreation. Bus handlers run only between onResume and onPause, while the
 * activity is registered.
 */
package com.syvefen;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvefen.activity.AuthenticationActivity;
import com.syvefen.activity.MediaPagerActivity;
import com.syvefen.activity.PlaceholderHolder;
import com.syvefen.activity.QueryHolder;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.fragment.ActivityTabsFragment;
import com.syvefen.fragment.BackToFeedEvent;
import com.syvefen.fragment.HomeFragment;
import com.syvefen.fragment.LikesFragment;
import com.syvefen.fragment.NavigationDrawerFragment;
import com.syvefen.fragment.NavigationEvent;
import com.syvefen.fragment.NearbyFragment;
import com.syvefen.fragment.NearbyMediaFragment;
import com.syvefen.fragment.NewsFragment;
import com.syvefen.fragment.SettingsFragment;
import com.syvefen.fragment.UserProfileFragment;
import com.syvefen.fragment.WhatsHotFragment;
import com.syvefen.free.R;
import com.syvefen.notification.NotificationScheduler;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Preferences;
import com.squareup.otto.Subscribe;

/**
 * Main application activity.
 */
public class MainActivity extends MediaPagerActivity {

    /**
     * Assigned in setupDrawer. It stays null when onCreate leaves early to authenticate.
     */
    private DrawerLayout drawerLayout;
    private FrameLayout drawerContainer;
    /**
     * Holds every content fragment and takes the status bar top padding.
     */
    private ScrimInsetsFrameLayout fragmentContainer;
    /**
     * Holds one handler at a time. onBackPressed asks it only after the drawer and the tagged
     * fragment have had their turn; null means no handler.
     */
    protected BackPressHandler backPressHandler;

    /**
     * The MediaStore entry the camera writes into. It is read back when request code 2 returns and
     * saved in the instance state, because the activity may be recreated while the camera app is
     * in front.
     */
    private Uri cameraImageUri;

    // Save back stack size before replacing any fragments.
    // This is later used in {@link #showFragment} to determine
    // whether we need to add the fragment to back stack or not.
    private int backStackCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AccountStore.getSelectedAccount(this) == null) {
            // Start authentication activity if there is no account.
            Intent intent = new Intent(this, AuthenticationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // finish does not end this method. The return that follows stops it from inflating the
            // layout and adding fragments to an activity that is closing.
            finish();
            return;
        } else {
            // Store the first launch timestamp.
            if (AccountStore.getFirstLaunchTimestamp(this) == 0) {
                // Written only while the stored value is still 0, so later launches keep the first
                // timestamp.
                AccountStore.setFirstLaunchTimestamp(this, System.currentTimeMillis());
            }

            // Schedule notification alarms if notifications are enabled.
            if (Preferences.areNotificationsEnabled(this)) {
                NotificationScheduler.sendServiceStartBroadcast(this);
            }
        }

        setContentView(R.layout.activity_main);

        loadInterstitial();

        // Must be assigned before applyStatusBarInset, which pads this view.
        fragmentContainer = (ScrimInsetsFrameLayout) findViewById(R.id.fragment_container);

        // Passing false keeps the content below the status bar by padding it on Lollipop and
        // later.
        applyStatusBarInset(false);

        setupDrawer(savedInstanceState);

        // After recreation the FragmentManager restores the earlier fragments, so adding the home
        // fragment again would stack a second copy.
        if (savedInstanceState == null) {
            showHomeFragment();
        }

        // When launched with this extra set, the news view opens on tab 1; a recreation keeps
        // the restored one.
        if (savedInstanceState == null && getIntent().hasExtra("userActivity") &&
                getIntent().getBooleanExtra("userActivity", false)) {
            // backStackCount is still 0 here, so showFragment puts this news view on the back
            // stack.
            showNewsFragment(getFragmentManager().beginTransaction(), 1);
        }
    }

	/** Set up the navigation drawer. */
    private void setupDrawer(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Resources res = getResources();

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        drawerContainer = (FrameLayout) findViewById(R.id.drawer_container);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) drawerContainer.getLayoutParams();
        params.rightMargin = -AppUtils.dpToPx(64);

        // Drawer width is the screen width minus an action bar height, capped at the maximum drawer width.
        int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        int maxWidth = res.getDimensionPixelSize(R.dimen.drawer_max_width);
        // For example, a 1080 px wide screen with a 168 px action bar gives 912, and an 840 px
        // maximum cuts that to 840.
        if (width > maxWidth) {
            width = maxWidth;
        }

        ((DrawerLayout.LayoutParams) drawerContainer.getLayoutParams()).width = width;

        // Only on first creation, since the FragmentManager restores the drawer fragment itself on
        // recreation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.drawer_container, NavigationDrawerFragment.newInstance())
                    .commit();
        }
    }

	/** Show the main feed. */
    private void showHomeFragment() {
        // Tagged with its simple class name rather than "frag", so the feed item and the back key
        // never remove it.
        HomeFragment fragment = HomeFragment.newInstance();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, HomeFragment.class.getSimpleName())
                .commit();
    }

	/** Pop every entry off the back stack. */
    private void clearBackStack() {
        android.app.FragmentManager fm = getFragmentManager();
        // popBackStackImmediate carries out each pop at once, so the count has already dropped
        // when the loop checks it again.
        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
    }

	/** Handle a menu item tap. */
    @Subscribe
    public void onNavigationItemSelected(NavigationEvent event) {
        drawerLayout.closeDrawers();

        // For the activity item, showFragment reads this value 400 ms later, when the posted
        // runnable runs.
        backStackCount = getFragmentManager().getBackStackEntryCount();

        final Fragment fragment;
        // A transaction is started for every item, but it is committed only when a fragment is
        // shown or the tagged fragment is removed.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (event.itemId == NavigationDrawerFragment.ITEM_FEED) {
            // Return to the home fragment.
            final FragmentManager fm = getFragmentManager();
            // When "frag" is missing or not visible, the feed is already showing and nothing
            // changes.
            if (fm.findFragmentByTag("frag") != null &&
                    fm.findFragmentByTag("frag").isVisible()) {
                transaction.remove(fm.findFragmentByTag("frag")).commit();
                clearBackStack();
            }
            fragment = null;

        } else if (event.itemId == NavigationDrawerFragment.ITEM_PROFILE) {
            // Show user's profile.
            fragment = UserProfileFragment.newInstance(event.user, true, false, true);

        } else if (event.itemId == NavigationDrawerFragment.ITEM_ACTIVITY) {
            // Show the news fragment after a short delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNewsFragment(transaction, 0);
                }
            }, 400);
            fragment = null;

        } else if (event.itemId == NavigationDrawerFragment.ITEM_WHATS_HOT) {
            fragment = new WhatsHotFragment();

        } else if (event.itemId == NavigationDrawerFragment.ITEM_LIKES) {
            fragment = LikesFragment.newInstance();

        } else if (event.itemId == NavigationDrawerFragment.ITEM_NEARBY) {
            // API 17 and later get NearbyFragment; older versions get NearbyMediaFragment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                fragment = NearbyFragment.newInstance();
            } else {
                fragment = NearbyMediaFragment.newInstance();
            }

        } else if (event.itemId == NavigationDrawerFragment.ITEM_SETTINGS) {
            // Show settings page.
            fragment = new SettingsFragment();

        } else {
            fragment = null;
        }

        // The feed and activity items, and unknown ids, leave fragment null and handle their own display.
        if (fragment != null) {
            showFragment(transaction, fragment);
        }
    }

	/**
	 * Show the activity news.
	 * @param transaction Fragment transaction that shows the fragment
	 * @param tabIndex Tab index to open
	 */
    private void showNewsFragment(FragmentTransaction transaction, int tabIndex) {
        // On API 17 and later the tabbed view opens at tabIndex. Older versions ignore tabIndex
        // and load the news from Config.WEB_BASE plus the API path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            showFragment(transaction, ActivityTabsFragment.newInstance(tabIndex));

        } else {
            showFragment(transaction, NewsFragment.newInstance(Config.WEB_BASE + "/api/v1/news/"));
        }
    }

    @Subscribe
    public void onOpenDrawer(OpenDrawerEvent event) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }
    
    @Subscribe
    public void onSetStatusBarTransparency(SetStatusBarTransparencyEvent event) {
        applyStatusBarInset(event.transparent);
    }

    private void applyStatusBarInset(boolean makeTransparent) {
        // Below Lollipop the padding is left unchanged. Passing true removes the top padding so
        // the content can draw under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = 0;
            if (!makeTransparent) {
                height = AppUtils.getStatusBarHeight();
            }
            fragmentContainer.setPadding(0, height, 0, 0);
        }
    }

	/**
	 * Replace the content of the fragment container.
	 * @param transaction Fragment transaction that shows the fragment
	 * @param fragment Fragment to show
	 */
    private void showFragment(FragmentTransaction transaction, Fragment fragment) {
        // Only add to the back stack when it was empty before the selection.
        if (backStackCount == 0) {
            // When the count is 1 or more, the new fragment replaces the current one without
            // adding another entry, so one back-stack entry leads back to the feed.
            transaction.addToBackStack("frag");
        }

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // onBackPressed and the feed item look the fragment up by this "frag" tag.
        transaction.replace(R.id.fragment_container, fragment, "frag").commit();
    }

    @Subscribe
    public void onCloseSearchFragmentEvent(PlaceholderHolder event) {
        invalidateOptionsMenu();
    }

    @Subscribe
    public void showPremiumInfo(QueryHolder data) {
        showPremiumInfo(data.text);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager;
        // The order matters: an open drawer is closed first, then a visible tagged fragment is
        // removed, then the handler is asked, and only after that does the default run.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);

        } else if ((fragmentManager = getFragmentManager()).findFragmentByTag("frag") != null &&
                fragmentManager.findFragmentByTag("frag").isVisible()) {
            fragmentManager.beginTransaction()
                    .remove(fragmentManager.findFragmentByTag("frag"))
                    .commit();

            clearBackStack();
            // Announces the return to the feed on the bus once the back stack is empty.
            BusProvider.getBus().post(new BackToFeedEvent());

        } else if (backPressHandler != null && backPressHandler.consumeBackPress()) {
            // Back press consumed.

        } else {
            // Fall back to the default behaviour.
            super.onBackPressed();
        }
    }

    /**
     * Shares captured or picked media, then forwards the result to the current fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each code matches a request: 2 is photo capture, 3 video capture, 4 photo pick and 5
        // video pick. The camera writes the photo to cameraImageUri, so code 2 shares that stored
        // URI rather than anything in the result intent.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            shareImage(cameraImageUri);

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            shareVideo(data.getData());
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            shareImage(data.getData());
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            shareVideo(data.getData());
        }

        // Every result, whatever its code or outcome, is also passed to the fragment currently in
        // the container.
        getFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the storage permission requested in onChooseMedia. Only the first result is
        // checked because only one permission is asked for, and a denial does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capturePhoto();
        }
    }

    public void onChooseMedia(View view) {
        switch (view.getId()) {
            case R.id.new_photo:
                // Writing the photo into external MediaStore storage needs this permission. When
                // it is missing, capturePhoto runs later from onRequestPermissionsResult once the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                break;
            case R.id.new_video:
                captureVideo();
                break;
            case R.id.pick_photo:
                pickPhoto();
                break;
            case R.id.pick_video:
                pickVideo();
                break;
        }
    }

    /**
     * Pick a photo from the gallery.
     */
    public void pickPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 4);
    }

    /**
     * Pick a video from the gallery.
     */
    public void pickVideo() {
        Intent videoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoPickerIntent.setType("video/*");
        startActivityForResult(videoPickerIntent, 5);
    }

    /**
     * Takes a photo with the camera into a new MediaStore entry.
     */
    public void capturePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Location for the temporary picture
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "tmp");
        // Inserts an image row titled tmp so the camera has a content URI to write into. The URI
        // is kept for onActivityResult.
        cameraImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        startActivityForResult(takePictureIntent, 2);
    }
    
    
    /**
     * Launches intent to record new video
     */
    public void captureVideo() {
        Intent videoRecorderIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);

        // No output location is set, so the recording app returns the video's URI in the result
        // intent, which is read under code 3.
        startActivityForResult(videoRecorderIntent, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means the @Subscribe methods fire only
        // while the activity is in the foreground.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only after a capture has started. The restore step checks containsKey for the
        // same reason.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Replaces any earlier handler; passing null removes that step from back-key handling.
     */
    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }
}
