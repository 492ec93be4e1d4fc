/*
 * Checks that sending a comment from a medium's detail screen without a web session first opens
 * the web login, and that the comment goes out once the login is done. The test signs in without
 * session cookies and taps send. It then builds the login activity from the intent the detail
 * screen started, submits the login form through Host, and expects the session and CSRF cookies in
 * the stored account. The login activity is torn down before send is tapped again, and the comment
 * is checked both in the list and on the server.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvefen.activity.CommentLoginActivity;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13: a comment sent without the web session asks for the web login first. */
@RunWith(RobolectricTestRunner.class)
public class CommentLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webLoginStoresTheSessionClosesAndTheCommentCanBeSent() throws Exception {
        // false stores no web session, so the account's cookie starts null.
        Account account = Host.signIn(context, "tester", false);
        MediumDetailActivity detail = MediumDetailTest.openLink("2005_101");
        View view = MediumDetailTest.page((ViewPager) detail.findViewById(R.id.pager));
        ViewGroup comments = (ViewGroup) view.findViewById(R.id.comments);
        // This is the count before sending; a successful send adds exactly one row.
        int shown = comments.getChildCount();
        ((TextView) view.findViewById(R.id.add_comment_input)).setText("Welcome back");
        view.findViewById(R.id.add_comment_btn).performClick();

        ActivityController<CommentLoginActivity> controller = Robolectric.buildActivity(CommentLoginActivity.class,
                MediumDetailTest.nextStarted(detail, CommentLoginActivity.class)).setup();
        CommentLoginActivity login = controller.get();
        WebView web = (WebView) login.findViewById(R.id.web);
        assertEquals(Host.base() + "/accounts/login/", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.openPage(web).contains("name=\"username\""));
        assertNull(AccountStore.getSelectedAccount(context).cookie);

        // The user logs in on the page: the session is stored in the account and the screen closes.
        Host.submitForm(web, "username=tester&password=secret");
        assertTrue(AccountStore.hasSessionCookie(context) && AccountStore.hasCsrfCookie(context));
        assertTrue(login.isFinishing());
        controller.pause().stop().destroy();

        view.findViewById(R.id.add_comment_btn).performClick();
        Host.waitFor(() -> comments.getChildCount() == shown + 1);
        // Reads the comments from the server with the account's token, so the check does not rest
        // on the list alone.
        assertTrue(Host.get("/v1/media/2005_101/comments?access_token=" + account.accessToken).contains("Welcome back"));
        detail.finish();
    }
}
