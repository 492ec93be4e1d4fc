/*
 * Tests sign-in and its failures. In the first test, MainActivity without an account finishes in
 * onCreate and starts AuthenticationActivity; the test then walks its WebView through Host's login
 * and authorize pages. It goes on to check the stored account and cookie, that a notification
 * check can post, and that the feed lists Host's media ids in the same order. The second test
 * calls the WebViewClient directly with an unknown code and a load error, and checks the toast,
 * the absence of a stored account and the retry button.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.syvefen.activity.AuthenticationActivity;
import com.syvefen.adapter.FeedAdapter;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.notification.NotificationService;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J1: start with no account, sign in at the stand-in, land on the home feed. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Gson target for the feed response, of which only the "data" list is read.
     */
    private static final class Feed {
        List<Media> data;
    }

    @Test
    public void signInStoresTheAccountAndOpensTheFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.base();

        // A real device does not resume an activity that finishes in onCreate.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(launcher.isFinishing());
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());

        // The authorize address leads to the web login page, the login back to the authorize page,
        // whose Authorize answer carries the code to the app's address.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, signIn).setup().get();
        WebView web = (WebView) auth.findViewById(R.id.web);
        Host.followRedirect(web);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Host.base() + "/accounts/login/?next="));
        assertTrue(Host.openPage(web).contains("name=\"username\""));
        assertTrue(Host.submitForm(web, "username=tester&password=secret").contains("Signed in as tester"));
        // The WebView stays visible while a page is being shown.
        assertEquals(View.VISIBLE, web.getVisibility());
        // No page comes back, because the Authorize answer redirects to the app's address and the
        // activity then finishes.
        assertNull(Host.submitForm(web, "allow=Authorize"));
        Host.waitFor(auth::isFinishing);

        // The account keeps the web session's sessionid alone: news and notifications use it, a
        // comment asks for the comment sign-in first.
        Account account = AccountStore.getSelectedAccount(context);
        assertEquals("tester", account.user.username);
        // Only the sessionid cookie is kept, the same value is in the CookieManager for Host's
        // address, and no CSRF cookie is stored.
        assertTrue(account.cookie.startsWith("sessionid="));
        assertTrue(CookieManager.getInstance().getCookie(Host.base()).contains(account.cookie));
        assertFalse(AccountStore.hasCsrfCookie(context));
        // The last notification time is set to 1 before the check, which must then post at least
        // one notification using the stored session.
        AccountStore.setLastNotificationTime(context, 1);
        ServiceController<NotificationService> check = NotificationTest.check();
        Host.waitFor(() -> shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
        check.destroy();
        Intent home = shadowOf(auth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = controller.get();
        List<String> expected = new ArrayList<>();
        // The expected ids come from the server feed requested with count=30 and the account's
        // token, in the server's order.
        for (Media m : new Gson().fromJson(Host.get("/v1/users/self/feed?count=30&access_token=" + account.accessToken), Feed.class).data) {
            expected.add(m.id);
        }
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_feed_list);
        // Waits until the adapter holds at least as many items as the server feed, then compares
        // the ids in order.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= expected.size());
        List<String> shown = new ArrayList<>();
        for (Media m : ((FeedAdapter) list.getAdapter()).getMedia()) {
            shown.add(m.id);
        }
        assertEquals(expected, shown);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedCodeShowsTheToastAndAPageErrorTheRetryButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.base();
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity auth = controller.get();
        WebView web = (WebView) auth.findViewById(R.id.web);
        // The first URL loaded is the authorize address, kept so the reload check below can
        // compare against it.
        String authorize = shadowOf(web).getLastLoadedUrl();

        // A code that the server does not know: the exchange fails, nothing is stored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "imagine://authenticated?code=unknown");
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to load the access token", ShadowToast.getTextOfLatestToast());
        assertNull(AccountStore.getSelectedAccount(context));
        // The activity stays open after a failed exchange, so the user can try again.
        assertFalse(auth.isFinishing());

        // The browser engine reports that the page could not load: the retry button reloads it.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", authorize);
        Button retry = (Button) auth.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(auth.getString(R.string.error_authentication_connection), ShadowToast.getTextOfLatestToast());
        retry.performClick();
        // Retry hides itself and loads the authorize address again.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(authorize, shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }
}
