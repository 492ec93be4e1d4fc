/*
 * Tests the profile screens: the user's own profile from the drawer, another user reached through
 * a mention, a private profile, and links in a bio. Each test signs in through Host, builds the
 * activity or fragment, and waits for server data to fill the header and the grid. Follow changes
 * are then checked both on the buttons and through the relationship API. The edit flow changes the
 * server-side bio with submitEditForm and then puts the original bio back, because the assertions
 * in the other tests expect that text. swipeUp provides the drag gesture that triggers loading
 * more of the grid.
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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvefen.activity.EditProfileActivity;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.UserListActivity;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.fragment.UserProfileFragment;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;
import com.syvefen.util.TextLinkifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J6: profiles, follow, edit profile. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ProfileTest {

    /**
     * The Config annotation fixes the emulated screen at 360 by 640 dp, so the swipe distance and
     * the last visible cell rest on the same layout on every run.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ownProfileFromTheDrawerShowsTheHeaderOpensTheListsAndSavesTheEditForm() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The condition is already true, so this call does not wait for any state; it only runs
        // once through Host.waitFor before the drawer is tapped.
        Host.waitFor(() -> true);
        SettingsTest.tapDrawerItem(main, R.string.profile);
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("frag") instanceof UserProfileFragment);
        View profile = main.getFragmentManager().findFragmentByTag("frag").getView();
        TextView description = (TextView) profile.findViewById(R.id.description);
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.user_detail_media_grid);
        // Both the grid's three items and the bio must have arrived before the header can be
        // checked.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 3 && description.getText().length() > 0);

        assertEquals("tester", text(profile, R.id.username));
        assertTrue(((ImageView) profile.findViewById(R.id.profile_image)).getDrawable() != null);
        // The counts read in the order posts, followers, following.
        assertEquals("3 5 4", text(profile, R.id.user_detail_post_count) + " " + text(profile, R.id.user_detail_follower_count)
                + " " + text(profile, R.id.user_detail_following_count));
        assertEquals("Test User \u2022 Trying things out. \u2022 tester.example", description.getText().toString());
        // The follow button is hidden because this is the signed-in user's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.user_detail_follow_btn).getVisibility());

        // The counts open the user lists.
        profile.findViewById(R.id.user_detail_follower_count_lin_layout).performClick();
        // The follower count opens the list in mode 1 and the following count opens it in mode 2.
        assertUserList(shadowOf(main).getNextStartedActivity(), 1);
        profile.findViewById(R.id.user_detail_following_count_lin_layout).performClick();
        assertUserList(shadowOf(main).getNextStartedActivity(), 2);

        // Edit: the web form with the stored cookies; save clicks the form's button.
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        ActivityController<EditProfileActivity> editController = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup();
        EditProfileActivity editor = editController.get();
        WebView web = (WebView) editor.findViewById(R.id.web);
        String page = Config.WEB_BASE + "/accounts/edit/";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Only the first name=value pair of the stored cookie is compared, because the attributes
        // after the first ";" do not appear in the cookie string that CookieManager returns.
        assertTrue(CookieManager.getInstance().getCookie(page).contains(account.cookie.split(";")[0]));
        // The shadow web view loads nothing, so the page-finished callback is called by hand to
        // trigger the script that hides the form's own buttons.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("$('.form-actions')[0].style.display='none'"));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("$('.button-green')[0].click()"));
        // Saving clicks the form's button through script and sets RESULT_OK at once. The form post
        // itself is performed by submitEditForm below.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The browser submits the form; on return the profile shows the saved bio.
        submitEditForm(account, "Edited bio.");
        editController.pause().stop().destroy();
        // Delivering the OK result to the main activity makes the profile reload, and the wait
        // that follows sees the new bio.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Host.waitFor(() -> description.getText().toString().contains("Edited bio."));
        // The original bio is restored because other tests expect "Trying things out." in the
        // description.
        submitEditForm(account, "Trying things out.");
        controller.pause().stop().destroy();
    }

    @Test
    public void profileFromAMentionFollowsUnfollowsAndLoadsMoreMedia() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        Activity feed = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView caption = new TextView(feed);
        caption.setText("Photo by @mila.k");
        TextLinkifier.linkifyMentions(caption);
        ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class)[0].onClick(caption);
        Host.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, shadowOf(feed).getNextStartedActivity()).setup();
        ProfileActivity profile = controller.get();
        TextView description = (TextView) profile.findViewById(R.id.description);
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.user_detail_media_grid);
        View follow = profile.findViewById(R.id.user_detail_follow_btn);
        View following = profile.findViewById(R.id.user_detail_following_btn);
        // The first page holds 24 media. The follow button must also be shown before follow
        // actions are tried.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 24 && description.getText().length() > 0 && follow.isShown());

        assertEquals("mila.k", text(profile.getWindow().getDecorView(), R.id.username));
        assertEquals("Mila Kraus \u2022 A photo a day. \u2022 mila.example.com", description.getText().toString());
        // The description holds exactly one clickable span.
        assertEquals(1, ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class).length);

        // Follow, then unfollow after the dialog.
        follow.performClick();
        // The button flips at once after the click, before the server confirms. The relationship
        // API is then polled until the follow shows there too.
        assertTrue(following.isShown());
        Host.waitFor(() -> relationship(account, "107").contains("\"outgoing_status\":\"follows\""));
        // Unfollowing goes through a confirmation dialog, unlike withdrawing a request in the
        // private-profile test.
        following.performClick();
        Host.waitFor(() -> profile.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) profile.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(follow::isShown);
        Host.waitFor(() -> relationship(account, "107").contains("\"outgoing_status\":\"none\""));

        // Load more at the end of the grid; a cell opens the media detail over the grid's list.
        swipeUp(grid);
        // The drag reaches the end of the grid, and the next page brings 24 items up to 26.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 26);
        View cell = grid.getChildAt(grid.getChildCount() - 1);
        // The adapter position of the last attached cell is kept, so the id sent to the detail
        // screen can be checked against the shared list.
        int position = grid.getChildAdapterPosition(cell);
        ((View) cell.findViewById(R.id.thumbnail).getParent()).performClick();
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediumDetailActivity.class.getName(), detail.getComponent().getClassName());
        CachedFeed list = CacheManager.getInstance().load(profile, detail.getStringExtra("cache_key"));
        assertEquals(26, list.media.size());
        assertEquals(list.media.get(position).id, detail.getStringExtra("media_id"));
        controller.pause().stop().destroy();
    }

    @Test
    public void privateProfileShowsItsStateRevertsAFailedFollowAndWithdrawsARequest() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        // The first search hit for hidden_h supplies the user JSON passed to the profile.
        String user = new Gson().fromJson(Host.get("/v1/users/search?q=hidden_h&access_token=" + account.accessToken), JsonObject.class)
                .getAsJsonArray("data").get(0).toString();
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", user).putExtra("no_transition", true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        View profile = controller.get().getWindow().getDecorView();
        View follow = profile.findViewById(R.id.user_detail_follow_btn);
        View requested = profile.findViewById(R.id.user_detail_requested_btn);
        // A private profile shows the empty view with its message and hides the description.
        Host.waitFor(() -> profile.findViewById(R.id.empty).isShown() && !profile.findViewById(R.id.description).isShown());

        // The private state instead of media: unknown counts, no grid, the counts open nothing.
        assertEquals(context.getString(R.string.user_is_private), text(profile, R.id.empty));
        assertEquals("? ? ?", text(profile, R.id.user_detail_post_count) + " " + text(profile, R.id.user_detail_follower_count)
                + " " + text(profile, R.id.user_detail_following_count));
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.user_detail_media_grid)).getAdapter().getItemCount());
        // The follower count is not clickable on a private profile.
        assertFalse(profile.findViewById(R.id.user_detail_follower_count_lin_layout).isClickable());

        // With a revoked token the follow fails and the button goes back.
        AccountStore.setAccessToken(context, "revoked");
        follow.performClick();
        assertTrue(requested.isShown());
        Host.waitFor(follow::isShown);
        // The override is cleared before the follow below, which must reach the server.
        AccountStore.setAccessToken(context, null);

        // Follow asks; the request is withdrawn without a dialog.
        follow.performClick();
        assertTrue(requested.isShown());
        Host.waitFor(() -> relationship(account, "106").contains("\"outgoing_status\":\"requested\""));
        // Withdrawing a request flips straight back to follow with no dialog, and the server then
        // reports none.
        requested.performClick();
        assertTrue(follow.isShown());
        Host.waitFor(() -> relationship(account, "106").contains("\"outgoing_status\":\"none\""));
        controller.pause().stop().destroy();
    }

    @Test
    public void anEmailInTheBioIsALink() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        // An email address is put into the bio through the web form, so the profile's description
        // is built from it.
        submitEditForm(account, "Mail tester@mail.example");
        String user = new Gson().fromJson(Host.get("/v1/users/search?q=tester&access_token=" + account.accessToken), JsonObject.class)
                .getAsJsonArray("data").get(0).toString();
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", user).putExtra("no_transition", true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        TextView description = (TextView) controller.get().findViewById(R.id.description);
        Host.waitFor(() -> description.getText().toString().contains("tester@mail.example"));
        int links = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class).length;
        // The bio is restored and the activity destroyed before the assertion, so a failed link
        // count still leaves the shared bio unchanged.
        submitEditForm(account, "Trying things out.");
        controller.pause().stop().destroy();
        assertEquals(1, links);
    }

    @Test
    public void profileLeftBeforeItsEnterTransitionEndsIsLeftAlone() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", new Gson().toJson(account.user));
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // The activity is destroyed before its enter transition runs. Running the transition
        // afterwards must not throw, and that is the whole check of this test.
        controller.pause().stop().destroy();
        Host.enterTransition(controller.get());
    }

    /**
     * Returns the raw relationship JSON for one user. IOException is rethrown unchecked so the
     * method can be called from the wait conditions.
     */
    static String relationship(Account account, String id) {
        try {
            return Host.get("/v1/users/" + id + "/relationship?access_token=" + account.accessToken);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drags a list upwards as a finger does and lets it settle. */
    static void swipeUp(RecyclerView list) {
        long time = SystemClock.uptimeMillis();
        // The drag starts at 90% of the height. Ten moves of 8% each, at 10 ms steps, bring it to
        // 10%, and the finger lifts at 110 ms.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y -= list.getHeight() * 0.08f;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of main-looper time let the fling settle and any load-more work triggered by
        // the scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Posts the edit form with the account's cookies, as the browser does when the form's button is clicked. */
    private static void submitEditForm(Account account, String bio) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.WEB_BASE + "/accounts/edit/").openConnection();
        connection.setRequestProperty("Cookie", account.cookie);
        // With output enabled, HttpURLConnection sends a POST. The body is a form-encoded bio
        // field and nothing else.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("bio=" + URLEncoder.encode(bio, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request, and anything other than 200 fails the
        // caller's test.
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertUserList(Intent intent, int mode) {
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("mode", 0));
        // The list is opened for the signed-in user, so the user extra must hold the tester
        // username.
        assertTrue(intent.getStringExtra("user").contains("\"username\":\"tester\""));
    }
}
