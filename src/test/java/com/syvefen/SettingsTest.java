/*
 * Tests the settings screen shown inside MainActivity. openSettings signs in, builds MainActivity
 * and taps the drawer row titled with the settings string, then waits until the "frag" fragment is
 * a SettingsFragment. tap finds the list row whose Preference key equals a string resource and
 * clicks it, and tapDrawerItem finds drawer rows by title text. Effects are read back from shared
 * preferences and the Preferences helpers, from the shadow AlarmManager's schedule, and from
 * dialogs and started intents.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvefen.activity.AboutActivity;
import com.syvefen.fragment.HomeFragment;
import com.syvefen.fragment.SettingsFragment;
import com.syvefen.free.R;
import com.syvefen.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J15: settings from the drawer (item 6) and the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context shares its preferences and AlarmManager with the activity, so the
     * test sees the changes the activity makes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsChangeTheFeedAndTheNotificationsAndOpenAbout() throws Exception {
        // Registers a package under the official app's name before settings open, ahead of the
        // notifications step that offers that app's settings.
        PackageInfo official = new PackageInfo();
        official.packageName = "com.instagram.android";
        shadowOf(context.getPackageManager()).installPackage(official);
        ActivityController<MainActivity> controller = openSettings();
        MainActivity main = controller.get();
        SettingsFragment settings = (SettingsFragment) main.getFragmentManager().findFragmentByTag("frag");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // By default, a repeating alarm fires every 15 minutes: 15 × 60000 ms is 900000 ms.
        assertEquals(15 * 60000L, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Full-width cards: the feed drops its side margins.
        tap(settings, R.string.pref_full_width_cards_key);
        assertTrue(Preferences.isFullWidthCards(context));

        // Notifications off cancel the alarm; on start it again and offer the official app's settings.
        tap(settings, R.string.pref_notifications_key);
        // Switching notifications off leaves no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
        tap(settings, R.string.pref_notifications_key);
        // Switching notifications back on reschedules the alarm asynchronously, hence the poll.
        Host.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // The latest dialog is the offer, and its positive button starts a screen whose
        // "app_package" extra names the official app.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        Intent notificationSettings = shadowOf(main).getNextStartedActivity();
        assertEquals("com.instagram.android", notificationSettings.getStringExtra("app_package"));

        // A new interval resets the alarm.
        tap(settings, R.string.pref_notification_interval_key);
        // Item 2 must give an hour, which is 60 × 60000 ms or 3600000 ms. Exactly one scheduled
        // alarm shows that the old alarm was replaced, not joined by a second one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.waitFor(() -> alarms.getScheduledAlarms().size() == 1 && alarms.peekNextScheduledAlarm().getIntervalMs() == 60 * 60000L);

        // About: the version and the links.
        tap(settings, R.string.pref_about_key);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The version view shows the version string followed by " 1.0".
        assertEquals(context.getString(R.string.version) + " 1.0", ((TextView) aboutActivity.findViewById(R.id.version)).getText().toString());
        CharSequence body = ((TextView) aboutActivity.findViewById(R.id.body)).getText();
        // At least one URLSpan in the body means the links are clickable.
        assertTrue(((Spanned) body).getSpans(0, body.length(), URLSpan.class).length > 0);

        // Back on the feed, the cards are full width.
        tapDrawerItem(main, R.string.feed);
        // The feed fragment is tagged with HomeFragment's simple class name.
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()).isVisible());
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.fragment_feed_list);
        // Zero left padding on the feed list shows that full-width cards took effect.
        assertEquals(0, feed.getPaddingLeft());
        controller.pause().stop().destroy();
    }

    @Test
    public void premiumSettingsShowThePremiumDialogAndKeepTheirValues() throws Exception {
        ActivityController<MainActivity> controller = openSettings();
        MainActivity main = controller.get();
        SettingsFragment settings = (SettingsFragment) main.getFragmentManager().findFragmentByTag("frag");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored theme is read first, possibly null, so the test can show that a premium
        // choice leaves it unchanged.
        String theme = prefs.getString(context.getString(R.string.pref_theme_key), null);

        tap(settings, R.string.pref_theme_key);
        // Item 2 of the theme list raises the premium dialog instead of being saved, so the dark
        // theme stays off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertPremiumDialog(main, R.string.premium_feature_theme);
        assertEquals(theme, prefs.getString(context.getString(R.string.pref_theme_key), null));
        assertFalse(Preferences.isDarkTheme(context));

        tap(settings, R.string.pref_colored_navigation_bar_key);
        assertPremiumDialog(main, R.string.premium_feature_colored_navigation_bar);
        // Because the default is true, this check passes only if false is actually stored under
        // the key.
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_colored_navigation_bar_key), true));
        controller.pause().stop().destroy();
    }

    /** The premium dialog names the feature; cancel closes it. */
    private void assertPremiumDialog(MainActivity main, int featureRes) {
        // The negative button cancels the dialog; the wait then holds until its "premium_info"
        // fragment is removed.
        PremiumTest.assertPremiumDialog(main, "premium_info", featureRes).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("premium_info") == null);
    }

    private ActivityController<MainActivity> openSettings() throws Exception {
        Host.signIn(context, "tester", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tapDrawerItem(main, R.string.settings);
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("frag") instanceof SettingsFragment);
        return controller;
    }

    /** Taps the drawer row titled with the given string. */
    static void tapDrawerItem(MainActivity main, int titleRes) {
        // Each child of the navigation view is a row; its title is compared with the string
        // resource, ignoring case.
        ViewGroup navigation = (ViewGroup) main.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            TextView title = (TextView) navigation.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view are skipped.
            if (title != null && title.getText().toString().equalsIgnoreCase(main.getString(titleRes))) {
                navigation.getChildAt(i).performClick();
                Host.waitFor(() -> true);
                return;
            }
        }
        // When no row matches, the test fails with the missing title in the message.
        throw new AssertionError("no drawer item " + main.getString(titleRes));
    }

    /** Taps the preference with the given key in the settings list. */
    private void tap(SettingsFragment settings, int keyRes) {
        // android.R.id.list is the ListView a PreferenceFragment shows its preferences in.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter items that are not a Preference, or whose key differs, are passed over.
            if (item instanceof android.preference.Preference
                    && context.getString(keyRes).equals(((android.preference.Preference) item).getKey())) {
                // getChildAt counts from the first visible row, so the adapter position is shifted
                // by getFirstVisiblePosition.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // performItemClick goes through the list's item click listener, as a real tap on
                // the row would.
                list.performItemClick(row, i, adapter.getItemId(i));
                Host.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no preference " + context.getString(keyRes));
    }
}
