/*
 * Tests the limits of the free build: the interstitial timing, the premium dialog reached from the
 * drawer, the profile banner and the repost quota. State is seeded through AccountStore before
 * each screen starts, and the tests then read AccountStore back to see what the screen did. The
 * shared assertPremiumDialog waits for the dialog fragment under a tag, checks the header for the
 * named feature and checks which features appear in the starred list. The other test files call it
 * as well. interstitialShown drives AdManager directly with chosen timestamps, and a changed
 * interstitial timestamp counts as proof that the ad was shown.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.RepostActivity;
import com.syvefen.activity.ads.AdManager;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J16: the premium prompts, the interstitial and the profile banner of the free build. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * One hour in milliseconds, used to build the 24 and 48 hour waits.
     */
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenShowsTheInterstitialAndTheDrawerPromptsOpenTheStore() throws Exception {
        Host.signIn(context, "tester", false);
        // A first launch 72 hours back is past the 48 hour wait, so the main screen is allowed to
        // show the interstitial when it starts.
        AccountStore.setFirstLaunchTimestamp(context, System.currentTimeMillis() - 72 * HOUR);
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The recorded interstitial time only reaches `before` if the ad was shown during this
        // launch.
        Host.waitFor(() -> AccountStore.getInterstitialTimestamp(context) >= before);

        SettingsTest.tapDrawerItem(main, R.string.nearby);
        AlertDialog dialog = assertPremiumDialog(main, "premium_info", R.string.premium_feature_nearby);
        // The positive button leads to the store. The wait that follows makes sure the dialog is
        // gone before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("premium_info") == null);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.syvefen", store.getDataString());

        SettingsTest.tapDrawerItem(main, R.string.get_premium);
        // A featureRes of 0 means the plain premium header is expected and every feature appears
        // in the list.
        assertPremiumDialog(main, "premium_info", 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void profileBannerShowsInPortraitAndItsButtonOpensThePremiumDialog() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        // The user's JSON is fetched from the API, and only its data object is passed to the
        // profile as a string extra.
        String user = new Gson().fromJson(Host.get("/v1/users/102?access_token=" + account.accessToken), JsonObject.class).get("data").toString();
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", user).putExtra("no_transition", true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = controller.get();
        View banner = profile.findViewById(R.id.admob_banner);
        // The banner counts as shown once its parent container is visible.
        Host.waitFor(() -> ((View) banner.getParent()).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.remove_ad_button).performClick();
        assertPremiumDialog(profile, "dialog", R.string.premium_feature_remove_ads);
        controller.pause().stop().destroy();
    }

    @Test
    public void repostBeyondTheQuotaShowsThePremiumDialog() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        String medium = new Gson().fromJson(Host.get("/v1/media/2001?access_token=" + account.accessToken), JsonObject.class).get("data").toString();
        // This uses up the whole free repost quota taken from resources, so RepostActivity opens
        // with nothing left, as the check after the dialog confirms.
        for (int i = 0; i < context.getResources().getInteger(R.integer.free_reposts); i++) {
            AccountStore.incrementUsedReposts(context);
        }
        Intent intent = new Intent(context, RepostActivity.class).putExtra("medium", medium);
        ActivityController<RepostActivity> controller = Robolectric.buildActivity(RepostActivity.class, intent).setup();
        assertPremiumDialog(controller.get(), "premium_info", R.string.premium_feature_repost);
        assertEquals(0, AccountStore.getRemainingReposts(context));
        controller.pause().stop().destroy();
    }

    @Test
    public void interstitialWaits48HoursAfterTheFirstLaunchAnd24HoursAfterTheLast() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long now = System.currentTimeMillis();
        // Just inside either wait (a minute short): no interstitial.
        assertFalse(interstitialShown(host, now - 48 * HOUR + 60000, 0));
        // This time the first-launch wait is met and the last interstitial is one minute short of
        // 24 hours, so the second rule blocks the ad on its own.
        assertFalse(interstitialShown(host, now - 48 * HOUR, now - 24 * HOUR + 60000));
        // Both waits just over: the interstitial shows and its time is recorded.
        assertTrue(interstitialShown(host, now - 48 * HOUR, now - 24 * HOUR));
    }

    /**
     * Seeds both timestamps, asks AdManager for an interstitial, and reports whether the stored
     * interstitial time moved away from the seeded value. A move means the ad was shown and its
     * time recorded.
     */
    private boolean interstitialShown(FragmentActivity host, long firstLaunch, long lastInterstitial) {
        AccountStore.setFirstLaunchTimestamp(host, firstLaunch);
        AccountStore.setInterstitialTimestamp(host, lastInterstitial);
        new AdManager(host).loadInterstitial();
        // The condition is already true, so this call does not wait for any state; it is only a
        // pass through Host.waitFor after loadInterstitial.
        Host.waitFor(() -> true);
        return AccountStore.getInterstitialTimestamp(host) != lastInterstitial;
    }

    /**
     * Checks the premium dialog shown under the tag: the feature named (0: none) and every other
     * feature listed. Answers the dialog.
     */
    static AlertDialog assertPremiumDialog(Activity activity, String tag, int featureRes) {
        // The dialog fragment appears after a delay, so its lookup by tag waits before the dialog
        // is read.
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        String header = ((TextView) dialog.findViewById(R.id.premium_header)).getText().toString();
        String list = ((TextView) dialog.findViewById(R.id.premium_description)).getText().toString();
        String feature = featureRes == 0 ? null : activity.getString(featureRes);
        // For a named feature the expected header is its text plus " is a premium feature. " and
        // the "also includes" string. With premium_feature_nearby, for example, the header must
        // begin with the nearby text.
        assertEquals(feature == null ? activity.getString(R.string.premium_features)
                : feature + " is a premium feature. " + activity.getString(R.string.premium_also_includes), header);
        for (String f : activity.getResources().getStringArray(R.array.premium_features)) {
            // A feature must appear with its star prefix exactly when it is not the named one.
            // When feature is null, every entry must be listed, and the feature string doubles as
            // the failure message.
            assertEquals(f, !f.equals(feature), list.contains("\u2605 " + f));
        }
        return dialog;
    }
}
