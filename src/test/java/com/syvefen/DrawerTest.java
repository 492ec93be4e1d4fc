/*
 * Drives the main screen's navigation drawer through MainActivity: the header's user offline and
 * online, each drawer entry and the fragment it shows, the order of steps the back key takes, and
 * logout. Each test signs in through Host, opens the activity with open(), and destroys it through
 * the controller at the end. Drawer screens are found by the fragment tag "frag", while the feed
 * is the fragment tagged with HomeFragment's simple name, so a null screen() means the feed is
 * showing. Since nothing draws under the test runner, settle() steps the looper and the drawer's
 * scroll by hand.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.AuthenticationActivity;
import com.syvefen.fragment.ActivityTabsFragment;
import com.syvefen.fragment.HomeFragment;
import com.syvefen.fragment.LikesFragment;
import com.syvefen.fragment.SettingsFragment;
import com.syvefen.fragment.UserProfileFragment;
import com.syvefen.fragment.WhatsHotFragment;
import com.syvefen.free.R;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;
import com.syvefen.util.CacheFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J3: the navigation drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every open(); the helpers below read the current activity through these.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
        Host.signIn(context, "tester", false);
        User cached = new User();
        cached.username = "tester";
        cached.full_name = "Cached Name";
        // Seeds the cache with a name that differs from the server's, so the header shows which
        // source it came from.
        CacheFiles.saveUser(context, cached);

        // Offline the header shows the cached user.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored after a null active network simulates being
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        assertEquals("Cached Name", text(R.id.full_name));
        // Destroyed before reopening, so the second open() starts a new activity that sees the
        // network back.
        controller.pause().stop().destroy();

        // Online the user from the stand-in replaces it, in the header, the cache and the account.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        open();
        // The header switches to the server's user some time after start, so this polls the
        // looper.
        Host.waitFor(() -> "Test User".equals(text(R.id.full_name)));
        assertEquals("tester", text(R.id.username));
        assertEquals("Test User", CacheFiles.loadUser(context).full_name);
        assertEquals("Test User", AccountStore.getSelectedAccount(context).user.full_name);

        // The toolbar's drawer icon opens the drawer.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        tapDrawerIcon();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        assertScreen(R.string.profile, UserProfileFragment.class);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The profile screen gets the signed-in user as JSON in its "user" argument.
        assertEquals("tester", new Gson().fromJson(screen().getArguments().getString("user"), User.class).username);
        assertScreen(R.string.activity, ActivityTabsFragment.class);
        assertScreen(R.string.likes, LikesFragment.class);
        assertScreen(R.string.whats_hot, WhatsHotFragment.class);
        assertScreen(R.string.settings, SettingsFragment.class);
        // Choosing the feed removes the tagged screen rather than adding another, leaving
        // HomeFragment visible.
        SettingsTest.tapDrawerItem(main, R.string.feed);
        assertNull(screen());
        assertTrue(main.getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()).isVisible());

        SettingsTest.tapDrawerItem(main, R.string.feedback);
        // Feedback starts a chooser that wraps a SENDTO intent with a mailto address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        // The accounts panel replaces the list; adding an account is a premium feature.
        main.findViewById(R.id.user_selection).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.accounts).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation).getVisibility());
        tapItem((ViewGroup) main.findViewById(R.id.accounts), R.string.add_account);
        PremiumTest.assertPremiumDialog(main, "premium_info", R.string.add_account);
        controller.pause().stop().destroy();
    }

    /**
     * Back steps out one layer at a time: an open drawer closes, a drawer screen returns to the
     * feed, and only then does the activity finish.
     */
    @Test
    public void backClosesTheDrawerThenReturnsToTheFeedThenLeaves() throws Exception {
        Host.signIn(context, "tester", false);
        open();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertScreen(R.string.likes, LikesFragment.class);
        tapDrawerIcon();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(screen() instanceof LikesFragment);

        main.onBackPressed();
        // The condition already holds, so this just idles the main looper once, letting the
        // fragment change run.
        Host.waitFor(() -> true);
        assertNull(screen());
        assertTrue(main.getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()).isVisible());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void logoutClearsTheAccountTheUserAndTheCookiesAndOpensSignIn() throws Exception {
        // true keeps the web session cookies in the account, so logout has them to clear.
        Host.signIn(context, "tester", true);
        // A WebView cookie for the web base, which logout must remove as well.
        CookieManager.getInstance().setCookie(Config.WEB_BASE, "sessionid=abc");
        open();
        // Waits until the user is cached, so the null checked below proves that logout removed it.
        Host.waitFor(() -> CacheFiles.loadUser(context) != null);

        main.findViewById(R.id.user_selection).performClick();
        tapItem((ViewGroup) main.findViewById(R.id.accounts), R.string.logout);
        assertNull(AccountStore.getSelectedAccount(context));
        assertNull(CacheFiles.loadUser(context));
        assertNull(CookieManager.getInstance().getCookie(Config.WEB_BASE));
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawer screen under tag "frag", or null while the feed shows.
     */
    private Fragment screen() {
        return main.getFragmentManager().findFragmentByTag("frag");
    }

    /** Taps the drawer item and checks the screen that it shows. */
    private void assertScreen(int titleRes, Class<? extends Fragment> screen) {
        SettingsTest.tapDrawerItem(main, titleRes);
        // The activity news opens after a short delay.
        HomeFeedTest.frames(500);
        Host.waitFor(() -> screen.isInstance(screen()));
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
    }

    /** Taps the navigation icon of the toolbar shown. */
    private void tapDrawerIcon() {
        // The toolbar lives in the shown screen's view, or in HomeFragment's view when no drawer
        // screen is shown.
        Toolbar toolbar = (Toolbar) (screen() != null ? screen().getView() : main.getFragmentManager()
                .findFragmentByTag(HomeFragment.class.getSimpleName()).getView()).findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, the navigation icon among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle((DrawerLayout) main.findViewById(R.id.drawer_layout));
    }

    /** Runs the frames of the drawer's slide, as the screen's drawing would. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 16 ms, 640 ms in all, each followed by computeScroll, so the drawer's
        // scroller reaches its end without drawing.
        for (int i = 0; i < 40; i++) {
            HomeFeedTest.frames(16);
            drawer.computeScroll();
        }
    }

    /**
     * Finds a row by the text of its R.id.title child, clicks it, idles the looper, and fails when
     * no row matches.
     */
    private void tapItem(ViewGroup items, int titleRes) {
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = (TextView) items.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(main.getString(titleRes))) {
                items.getChildAt(i).performClick();
                Host.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + main.getString(titleRes));
    }
}
