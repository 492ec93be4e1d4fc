/*
 * Checks the news screen reached from the drawer, which holds two tabs of web pages loaded with
 * the signed-in account's web session. The test opens MainActivity, taps the drawer item, finds
 * both tab WebViews and checks each one's URL, session cookie, progress view and page. It parses
 * the loaded pages with Jsoup and feeds their links to the WebViewClient to check which screen
 * each link starts. It then switches to the second tab and covers pull-to-refresh, a failed load
 * and the retry button. The static helpers simulate a drag and the end of the spinner animation,
 * which Robolectric does not produce by itself.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.fragment.ActivityTabsFragment;
import com.syvefen.fragment.NewsFragment;
import com.syvefen.free.R;
import com.syvefen.model.Account;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

/** J12: the activity news from the drawer (item 2), two web tabs with the account's web session. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The Robolectric application; Host.signIn stores the account through it and CookieManager
     * reads the session from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newsTabsLoadWithTheSessionAndOpenTheirLinks() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SettingsTest.tapDrawerItem(main, R.string.activity);
        // Advances the main looper's clock so the drawer's delayed work, such as the fragment
        // swap, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("frag") instanceof ActivityTabsFragment);
        ActivityTabsFragment tabs = (ActivityTabsFragment) main.getFragmentManager().findFragmentByTag("frag");
        ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.viewpager);
        // One child fragment per tab; webView() searches these two for the tab it is asked for.
        Host.waitFor(() -> tabs.getChildFragmentManager().getFragments().size() == 2);

        // Tab 0 shows the news of the people followed, tab 1 the account's own: each with the web session.
        String[] pages = {"/api/v1/news/", "/api/v1/news/inbox/"};
        // Keeps the parsed pages so the links can be read from tab 0 and the greeting text from
        // tab 1.
        Document[] loaded = new Document[2];
        for (int i = 0; i < 2; i++) {
            WebView web = webView(tabs, i);
            assertEquals(Host.base() + pages[i], shadowOf(web).getLastLoadedUrl());
            String cookies = CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl());
            // Only the first name=value pair of the stored cookie is required, so attributes after
            // the first ';' (such as a path) may differ from what CookieManager returns.
            assertTrue(cookies, cookies.contains(account.cookie.split(";")[0].trim()));
            loaded[i] = Jsoup.parse(Host.openPage(web));
            // The progress view is two parents up: WebView, then its SwipeRefreshLayout, then the
            // container that also holds the retry button.
            assertEquals(View.GONE, ((View) web.getParent().getParent()).findViewById(R.id.progress).getVisibility());
            assertEquals(View.VISIBLE, web.getVisibility());
        }
        assertTrue(loaded[1].text().contains("Activity for tester"));
        assertEquals(0, pager.getCurrentItem());

        // The page's links open the profile, the medium and the place.
        WebView web = webView(tabs, 0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each selector takes the first anchor whose href starts with that scheme, so the page
        // must contain at least one link of each kind.
        String user = loaded[0].select("a[href^=instagram://user]").first().attr("href");
        String media = loaded[0].select("a[href^=instagram://media]").first().attr("href");
        String place = loaded[0].select("a[href^=instagram://location]").first().attr("href");
        assertTrue(client.shouldOverrideUrlLoading(web, user));
        Intent profile = nextStarted(main, ProfileActivity.class);
        // The id is the text after the last '='; for example, a link ending in "?username=x" must
        // lead to a "user" extra that contains "x".
        assertTrue(profile.getStringExtra("user").contains(user.substring(user.lastIndexOf('=') + 1)));
        assertTrue(client.shouldOverrideUrlLoading(web, media));
        assertEquals(media.substring(media.lastIndexOf('=') + 1), nextStarted(main, MediumDetailActivity.class).getStringExtra("media_id"));
        assertTrue(client.shouldOverrideUrlLoading(web, place));
        assertTrue(nextStarted(main, PlaceDetailActivity.class).getStringExtra("location").contains(place.substring(place.lastIndexOf('=') + 1)));
        // A link to another site opens in the browser, not in the page's web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/about"));
        assertEquals("https://example.com/about", shadowOf(main).getNextStartedActivity().getDataString());

        // Pulled down, the page loads again; a failed page shows the retry button, which loads it again.
        ((TabLayout) tabs.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Gives the tab change a full second so the pager's scroll settles before the current item
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        WebView inbox = webView(tabs, 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) inbox.getParent();
        // Completes the inbox page's load, so the pull below counts as a refresh of a finished
        // page.
        shadowOf(inbox).performSuccessfulPageLoadClientCallbacks();
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        endSpinner(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(Host.base() + pages[1], shadowOf(inbox).getLastLoadedUrl());
        // Later loads fire no client callbacks, so the error below can be delivered by hand
        // without a finished-page callback racing it.
        shadowOf(inbox).performNoPageLoadClientCallbacks();
        shadowOf(inbox).getWebViewClient().onReceivedError(inbox, WebViewClient.ERROR_CONNECT, "no connection", Host.base() + pages[1]);
        View retry = ((View) swipe.getParent()).findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // After the error the web view shows a blank page instead of the failed one.
        assertEquals("about:blank", shadowOf(inbox).getLastLoadedUrl());
        // The click must hide the retry button and request the inbox URL again, as the next two
        // asserts check.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(Host.base() + pages[1], shadowOf(inbox).getLastLoadedUrl());
        Host.openPage(inbox);
        assertEquals(View.VISIBLE, inbox.getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * Robolectric draws no frames, so the spinner's animation is ended as a frame would end it:
     * the layout then calls its refresh listener, the page loads again and its end stops the spinner.
     */
    static void endSpinner(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // onAnimationEnd is protected in View, so it is reached through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // It is called on every child, so the spinner's circle view receives the end along with
        // the others.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            animationEnd.invoke(swipe.getChildAt(i));
        }
        // The condition is already true, so this call only gives Host.waitFor one chance to run
        // the work that is queued.
        Host.waitFor(() -> true);
    }

    /** Drags a finger down over the page, as a user pulls to refresh. */
    static void pull(SwipeRefreshLayout swipe) {
        // All events share this down time and are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at y=10, moves to 100 and 400 and lifts at 800, a drag of 790
        // pixels, which the test expects to start a refresh.
        float[] ys = {10, 100, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last is UP and the two in between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, ys[i], 0));
        }
        Host.waitFor(() -> true);
    }

    private static WebView webView(ActivityTabsFragment tabs, int tab) {
        for (android.app.Fragment f : tabs.getChildFragmentManager().getFragments()) {
            NewsFragment news = (NewsFragment) f;
            // Tabs are matched by their url argument, not by list order; "/api/v1/news/inbox/"
            // does not end with "/news/", so the two suffixes never match the same fragment.
            if (news.getArguments().getString("url").endsWith(tab == 0 ? "/news/" : "/inbox/")) {
                return (WebView) news.getView().findViewById(R.id.web);
            }
        }
        // Reached only when neither child fragment carries the URL for the requested tab.
        throw new AssertionError("no tab " + tab);
    }

    private static Intent nextStarted(MainActivity main, Class<?> screen) {
        // A one-element array, because a lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls answer the
        // screens in the order they were started.
        Host.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
