/*
 * Robolectric tests that drive the media detail screen the way a user would, opening it from a
 * place grid or from a media link. Each test signs in through Host, acts on the views of the
 * pager's current page, and checks both what the screen shows and what the server reports through
 * api. Sends, loads and screen starts finish asynchronously, so every action that needs a result
 * is followed by a Host.waitFor on the condition it should produce. The static helpers at the end
 * of the class serve all the tests: they find the current page, read texts, send timed taps, take
 * the next started intent, finish downloads and handle the error dialogs.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.UserListActivity;
import com.syvefen.activity.ZoomImageActivity;
import com.syvefen.adapter.MediaPagerAdapter;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.model.Tag;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;
import com.syvefen.util.TextLinkifier;
import com.syvefen.view.DetachableVideoView;
import com.syvefen.view.SendCommentButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** J4: the media detail, opened from a grid cell and from a media link. */
@RunWith(RobolectricTestRunner.class)
public class MediumDetailTest {

    /**
     * Robolectric's application context, used for signing in, for the system services (downloads,
     * notifications) and for the account store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h240dp") // a short window, such as a split screen
    public void gridCellOpensItsListThatSwipesLikesAndHandsThePageBack() throws Exception {
        // The returned Account carries the access token that api appends, so server-side checks
        // read state as this user.
        Account account = Host.signIn(context, "tester", true);
        // A bare FragmentActivity acts as the screen a link is opened from; the place screen is
        // then built from the intent that this activity recorded.
        FragmentActivity news = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextLinkifier.openLocation(news, "301");
        // Opening the location may start the screen only after asynchronous work, so the test
        // waits until an intent has been recorded before taking it.
        Host.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        // The place screen is built from that recorded intent, so it receives the same extras the
        // link gave it.
        ActivityController<PlaceDetailActivity> placeController =
                Robolectric.buildActivity(PlaceDetailActivity.class, shadowOf(news).getNextStartedActivity()).setup();
        PlaceDetailActivity place = placeController.get();
        RecyclerView grid = (RecyclerView) place.findViewById(R.id.grid);
        // The grid fills asynchronously; four items are needed because the test later uses
        // positions 1 and 3. The click on the parent of cell 1's thumbnail (the clickable cell)
        // starts the detail.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        ((View) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.thumbnail).getParent()).performClick();

        // The place screen is paused before the detail is created and stopped only after it is set
        // up, the same order Android uses when one screen covers another.
        placeController.pause();
        ActivityController<MediumDetailActivity> controller =
                Robolectric.buildActivity(MediumDetailActivity.class, shadowOf(place).getNextStartedActivity()).setup();
        MediumDetailActivity detail = controller.get();
        placeController.stop();
        Host.enterTransition(detail);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // The pager receives the grid's four media and opens on the tapped position 1, so the
        // caption shown is that of the second medium.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hello @tester, see you at #marienplatz", text(page(pager), R.id.caption));

        // A double tap on the picture likes; swiped, the next picture shows, where the button
        // unlikes and likes: each shown at once and sent.
        View view = page(pager);
        // Two taps 100 ms apart form a double tap on the picture, which likes it.
        tap(view.findViewById(R.id.image_container), 2);
        // The like is confirmed on the server: the medium's likes list must now contain the
        // signed-in user.
        Host.waitFor(() -> api(account, "/v1/media/2022_102/likes").contains("\"tester\""));
        // "0 other" means that no other account likes this medium, only the user.
        assertEquals("You and 0 other like this", text(view, R.id.likers));
        pager.setCurrentItem(2);
        // setCurrentItem switches pages, but the new fragment's view appears only after layout, so
        // the test waits for the next caption before taking the page.
        Host.waitFor(() -> "Street music #music #munich".equals(text(page(pager), R.id.caption)));
        view = page(pager);
        view.findViewById(R.id.like).performClick();
        // The unlike already shows before the server has answered; the wait that follows then
        // checks that it was sent.
        assertEquals("0 likes", text(view, R.id.likers));
        Host.waitFor(() -> !api(account, "/v1/media/2013_103/likes").contains("\"tester\""));
        view.findViewById(R.id.like).performClick();
        assertEquals("You and 0 other like this", text(view, R.id.likers));
        Host.waitFor(() -> api(account, "/v1/media/2013_103/likes").contains("\"tester\""));

        // The like count opens the likers.
        view.findViewById(R.id.likers).performClick();
        // getNextStartedActivity takes the intent out of the shadow's queue, so it is read only
        // once here.
        Intent likers = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), likers.getComponent().getClassName());
        // The list screen is opened with mode 3 in its "mode" extra; 0 is the fallback returned
        // when the extra is missing.
        assertEquals(3, likers.getIntExtra("mode", 0));

        // Back on the list: the page shown and the changed media are handed back.
        pager.setCurrentItem(3);
        // Back, as Android runs it (Robolectric's own back would only mark the screen finished).
        detail.finishAfterTransition();
        // finishAfterTransition sets the result before closing, so it can be read from the shadow
        // right away.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Position 3 is the page shown at the moment of closing, not position 1 where the detail
        // opened.
        assertEquals(3, result.getIntExtra("extra_current_item_position", -1));
        // The changed media come back as a JSON array under "media".
        Media[] changed = new Gson().fromJson(result.getStringExtra("media"), Media[].class);
        // Two media changed: the one liked by double tap, and the one unliked and then liked
        // again, which still counts as changed. The double-tapped medium comes first and is liked.
        assertEquals(2, changed.length);
        assertEquals("2022_102", changed[0].id);
        assertTrue(changed[0].user_has_liked);
        // The grid, shown again, scrolls its last row up into the short window to that page.
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // In the 240dp-high window, position 3 starts out not fully visible; this makes the later
        // wait prove that the grid really scrolls.
        assertTrue(layout.findLastCompletelyVisibleItemPosition() < 3);
        // onActivityReenter is called between restart and resume, so the place screen gets the
        // result while it comes back into view.
        placeController.restart();
        place.onActivityReenter(Activity.RESULT_OK, result);
        placeController.resume();
        // The wait ends once position 3 lies within the range of fully visible items.
        Host.waitFor(() -> layout.findFirstCompletelyVisibleItemPosition() <= 3 && 3 <= layout.findLastCompletelyVisibleItemPosition());
        // Both screens are run through to destroy at the end of the test.
        controller.pause().stop().destroy();
        placeController.pause().stop().destroy();
    }

    @Test
    public void linkOpensTheMediumWhoseCommentsLoadAndAreAddedRepliedToAndDeleted() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        // openLink leaves the detail set up with its first page loaded.
        MediumDetailActivity detail = openLink("2001_102");
        View view = page((ViewPager) detail.findViewById(R.id.pager));
        ViewGroup comments = (ViewGroup) view.findViewById(R.id.comments);

        // Eight of nine comments show; the previous ones load on a tap.
        assertEquals(8, comments.getChildCount());
        // Tapping "load more" fetches the previous comments; once all nine are shown, the button
        // hides.
        view.findViewById(R.id.load_more_comments).performClick();
        Host.waitFor(() -> comments.getChildCount() == 9);
        assertEquals(View.GONE, view.findViewById(R.id.load_more_comments).getVisibility());
        // Each comment view is tagged with its comment id, so findViewWithTag picks one out by id.
        View first = comments.findViewWithTag("5001");
        assertEquals("Great light!", text(first, R.id.text));

        // Reply fills in the @mention; typing @… and #… suggests people and tags.
        MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) view.findViewById(R.id.add_comment_input);
        // Reply fills the input with the commenter's @mention followed by a space, ready for more
        // text.
        first.findViewById(R.id.reply).performClick();
        assertEquals("@ben.k ", input.getText().toString());
        input.append("and @ann");
        // Suggestions are fetched asynchronously as the user types; "@ann" yields users.
        Host.waitFor(() -> input.getAdapter().getCount() > 0);
        assertEquals("anna_m", ((User) input.getAdapter().getItem(0)).username);
        input.append(" #munic");
        // After " #munic" the adapter switches to Tag items. Waiting for a Tag, not just for any
        // entry, keeps the test from reading leftover user suggestions.
        Host.waitFor(() -> input.getAdapter().getCount() > 0 && input.getAdapter().getItem(0) instanceof Tag);
        assertEquals("munich", ((Tag) input.getAdapter().getItem(0)).name);

        // Sent through the web session: the button shows its progress, then done; the comment shows.
        SendCommentButton send = (SendCommentButton) view.findViewById(R.id.add_comment_btn);
        input.setText("Nice light #munich");
        // The button's displayed child marks its state: 1 is the progress shown right after the
        // click, 2 is done once the comment is added, and 0 is the idle state it returns to.
        send.performClick();
        assertEquals(1, send.getDisplayedChild());
        Host.waitFor(() -> comments.getChildCount() == 10);
        // The new comment is appended as the tenth child, at index 9.
        assertEquals("Nice light #munich", text(comments.getChildAt(9), R.id.text));
        assertEquals(2, send.getDisplayedChild());
        // The input is emptied only after the send has succeeded.
        assertEquals("", input.getText().toString());
        assertTrue(api(account, "/v1/media/2001_102/comments?count=50").contains("Nice light #munich"));
        // Moving the main looper's clock on by two seconds lets the button's delayed return to its
        // idle state run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, send.getDisplayedChild());

        // An own comment goes after the confirm dialog.
        View own = comments.findViewWithTag("5002");
        // The user's own comment shows no reply button.
        assertEquals(View.GONE, own.findViewById(R.id.reply).getVisibility());
        // Removing asks for confirmation first; the positive button of the latest dialog confirms.
        own.findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted comment's view is hidden, not taken out of the list, so the check uses its
        // visibility.
        Host.waitFor(() -> own.getVisibility() == View.GONE);
        Host.waitFor(() -> !api(account, "/v1/media/2001_102/comments?count=50").contains("\"5002\""));

        // A comment that breaks a rule is not sent.
        input.setText("WOW");
        send.performClick();
        // The comment is checked before anything is sent: an all-capitals text is refused with a
        // toast, and the server never receives it.
        assertEquals("The comment cannot consist of all capital letters", ShadowToast.getTextOfLatestToast());
        assertFalse(api(account, "/v1/media/2001_102/comments?count=50").contains("WOW"));

        // The author and the commenters open their profiles.
        view.findViewById(R.id.user_clickable).performClick();
        // The started profile screen gets the user as JSON in its "user" extra, so the check looks
        // for the quoted username inside it.
        assertTrue(nextStarted(detail, ProfileActivity.class).getStringExtra("user").contains("\"anna_m\""));
        first.findViewById(R.id.username).performClick();
        assertTrue(nextStarted(detail, ProfileActivity.class).getStringExtra("user").contains("\"ben.k\""));
        detail.finish();
    }

    @Test
    public void aCommentWithFormCharactersArrivesWhole() throws Exception {
        Host.signIn(context, "tester", true);
        // The text mixes '&', '=' and '+', which have a meaning in form-encoded bodies; the
        // comment shown must equal it character for character.
        View view = page((ViewPager) openLink("2006_102").findViewById(R.id.pager));
        ((TextView) view.findViewById(R.id.add_comment_input)).setText("Tea & cake = 1+1");
        view.findViewById(R.id.add_comment_btn).performClick();
        ViewGroup comments = (ViewGroup) view.findViewById(R.id.comments);
        // The input empties only after a successful send, so the test waits on that before reading
        // the last comment.
        Host.waitFor(() -> "".equals(text(view, R.id.add_comment_input)));
        assertEquals("Tea & cake = 1+1", text(comments.getChildAt(comments.getChildCount() - 1), R.id.text));
    }

    @Test
    public void mediumIsSharedDownloadedZoomedAndPlayedAndOpensItsPlaceAndTaggedUsers() throws Exception {
        Host.signIn(context, "tester", true);
        MediumDetailActivity detail = openLink("2003_104");
        View view = page((ViewPager) detail.findViewById(R.id.pager));

        // Sharing goes through a chooser: nextStarted with null checks ACTION_CHOOSER, and the
        // real share intent is taken from its EXTRA_INTENT.
        view.findViewById(R.id.share).performClick();
        Intent share = nextStarted(detail, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this photo: " + Host.base() + "/p/2003/", share.getStringExtra(Intent.EXTRA_TEXT));

        // Download: the storage permission first, then DownloadManager; its end is notified.
        view.findViewById(R.id.download).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission request is recorded as an activity start; receiveResult answers it with
        // the names and results extras of Android's permission flow.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is now queued; the first row of an unfiltered query gives its id.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The requested file is the medium's image, asked for at size 640.
        assertEquals(Host.base() + "/img/m2003.png?s=640", shadowOf(request).getUri().toString());
        // complete does the download service's work, after which the app posts a notification
        // under the download id.
        complete(request, id);
        Notification done = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
        assertEquals("Photo downloaded", done.extras.getString(Notification.EXTRA_TITLE));

        // A tap on the photo zooms it; the place, the tagged users.
        tap(view.findViewById(R.id.image_container), 1);
        assertEquals("2003_104", new Gson().fromJson(nextStarted(detail, ZoomImageActivity.class).getStringExtra("medium"), Media.class).id);
        view.findViewById(R.id.where_container).performClick();
        // The place screen gets the location as JSON in its "location" extra.
        assertTrue(nextStarted(detail, PlaceDetailActivity.class).getStringExtra("location").contains("Englischer Garten"));
        ViewGroup tagged = (ViewGroup) view.findViewById(R.id.users_in_photo);
        // The tagged users' views are added asynchronously; three children are expected.
        Host.waitFor(() -> tagged.getChildCount() == 3);
        // After a click on the third child and a second of main-looper time, the second child
        // shows as a visible TextView that opens the profile.
        tagged.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView anna = (TextView) tagged.getChildAt(1);
        assertEquals(View.VISIBLE, anna.getVisibility());
        anna.performClick();
        assertTrue(nextStarted(detail, ProfileActivity.class).getStringExtra("user").contains("\"anna_m\""));

        // Pulled down, the medium loads again (a like came meanwhile).
        Host.send("POST", "/v1/media/2003_104/likes", "access_token=103.c3d5e7a29b1f8e43");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // NewsTest's helpers drive the pull-down gesture and the end of its spinner; the test then
        // waits until refreshing stops.
        NewsTest.pull(swipe);
        NewsTest.endSpinner(swipe);
        Host.waitFor(() -> !swipe.isRefreshing());
        assertEquals("You and 2 others like this", text(view, R.id.likers));
        Host.send("DELETE", "/v1/media/2003_104/likes?access_token=103.c3d5e7a29b1f8e43", null);
        detail.finish();

        // A video plays and pauses on a tap.
        View video = page((ViewPager) openLink("2004_105").findViewById(R.id.pager));
        // On a video, one tap starts playback and a second tap pauses it.
        tap(video.findViewById(R.id.image_container), 1);
        DetachableVideoView player = (DetachableVideoView) video.findViewById(R.id.video);
        assertTrue(player.isVideoPlaying());
        tap(video.findViewById(R.id.image_container), 1);
        assertTrue(player.isVideoPaused());
    }

    @Test
    public void eachDownloadedPhotoSharesItsOwnFile() throws Exception {
        Host.signIn(context, "tester", true);
        // With the permission granted up front, each download click goes straight to
        // DownloadManager, with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The two downloads are queued in this order, and the loop below relies on that order.
        for (String medium : new String[]{"2003_104", "2001_102"}) {
            MediumDetailActivity detail = openLink(medium);
            page((ViewPager) detail.findViewById(R.id.pager)).findViewById(R.id.download).performClick();
            detail.finish();
        }
        // The shadow DownloadManager is taken to number the requests 0 and 1 in the order they
        // were queued, so id 0 is the first medium's file.
        for (long id = 0; id < 2; id++) {
            complete(shadowOf(downloads).getRequest(id), id);
            Notification done = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
            // The notification's first action carries a PendingIntent; the share intent saved in
            // it must point at that download's own file, not the other one.
            Intent share = shadowOf(done.actions[0].actionIntent).getSavedIntent();
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains(id == 0 ? "m2003" : "m2001"));
        }
    }

    @Test
    public void refusedLikeCommentAndDeleteAreRevertedAndPointToTheOfficialApp() throws Exception {
        Account account = Host.signIn(context, "tester", true);
        MediumDetailActivity detail = openLink("2012_102");
        View view = page((ViewPager) detail.findViewById(R.id.pager));
        // The like shows at once; the server refuses it, an error dialog appears, and the count
        // goes back to "0 likes".
        view.findViewById(R.id.like).performClick();
        assertEquals("You and 0 other like this", text(view, R.id.likers));
        assertDialog(detail, R.string.like_error);
        assertEquals("0 likes", text(view, R.id.likers));
        detail.finish();

        // The web session has expired: the server refuses the comment and the delete.
        Account expired = AccountStore.getSelectedAccount(context);
        expired.cookie = "sessionid=expired; csrftoken=expired";
        AccountStore.updateAccount(context, expired);
        // A new detail screen is opened so that it uses the updated account.
        detail = openLink("2001_102");
        view = page((ViewPager) detail.findViewById(R.id.pager));
        ViewGroup comments = (ViewGroup) view.findViewById(R.id.comments);
        MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) view.findViewById(R.id.add_comment_input);
        SendCommentButton send = (SendCommentButton) view.findViewById(R.id.add_comment_btn);
        input.setText("Lovely");
        send.performClick();
        assertDialog(detail, R.string.add_comment_not_available);
        // After the refusal the button is idle again and the text is kept, so the comment can be
        // sent again; no comment view was added.
        assertEquals(0, send.getDisplayedChild());
        assertEquals("Lovely", input.getText().toString());
        assertEquals(8, comments.getChildCount());

        View own = null;
        // The loop stops at the first comment whose remove button is visible, which is the user's
        // own comment.
        for (int i = 0; own == null; i++) {
            own = comments.getChildAt(i).findViewById(R.id.remove).getVisibility() == View.VISIBLE ? comments.getChildAt(i) : null;
        }
        own.findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete dialog is confirmed, but the server refuses the delete: an error dialog
        // shows, the comment stays visible, and the server still lists its id.
        assertDialog(detail, R.string.delete_comment_failed);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertTrue(api(account, "/v1/media/2001_102/comments?count=50").contains("\"" + own.getTag() + "\""));
        detail.finish();
    }

    /** Waits for the dialog under the tag "dialog" and checks its message. */
    static void assertDialog(Activity activity, int message) {
        // The dialog fragment is added asynchronously, so the test waits until it can be found
        // under the "dialog" tag.
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        // The like error uses a custom layout with R.id.dialog_text; the other messages are in the
        // standard alert view android.R.id.message.
        TextView text = (TextView) dialog.findViewById(message == R.string.like_error ? R.id.dialog_text : android.R.id.message);
        assertEquals(activity.getString(message), text.getText().toString());
        dialog.dismiss();
        // Waiting until the fragment is gone keeps a later assertDialog from finding this old
        // dialog.
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") == null);
    }

    /** The download service's part: fetches the file to its destination, then tells that it is done. */
    static void complete(DownloadManager.Request request, long id) throws Exception {
        // The destination is the file path set on the request; its parent directories are created
        // first.
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // The file is really fetched over HTTP from the request's URI. Files.copy fails if the
        // file already exists.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // The request is marked successful before the broadcast, so a receiver that queries the
        // download finds it done.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, which is what ties the notification to
        // this download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // An always-true wait gives the receiver's queued work a chance to run before the caller
        // looks for the notification.
        Host.waitFor(() -> true);
    }

    /** Opens a media link as the news page's links do, and the screen that it starts. */
    static MediumDetailActivity openLink(String mediaId) {
        // The bare FragmentActivity only serves as the screen the media link is opened from.
        FragmentActivity news = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextLinkifier.openMedia(news, mediaId);
        // The start may follow asynchronous work, so the test peeks without taking until an intent
        // has been recorded.
        Host.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        MediumDetailActivity detail = Robolectric.buildActivity(MediumDetailActivity.class,
                nextStarted(news, MediumDetailActivity.class)).setup().get();
        // An always-true wait lets the detail's first load settle before the screen is returned.
        Host.waitFor(() -> true);
        return detail;
    }

    /** The next screen started (null: a chooser). */
    static Intent nextStarted(Activity activity, Class<?> screen) {
        // Each call takes one intent out of the activity's queue, so a second call returns the
        // next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (screen == null) {
            assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        } else {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** The stand-in's answer to the account's call. */
    static String api(Account account, String path) {
        try {
            // The token is appended with "&" when the path already has a query, and with "?"
            // otherwise; "/comments?count=50" becomes "/comments?count=50&access_token=…".
            return Host.get(path + (path.contains("?") ? "&" : "?") + "access_token=" + account.accessToken);
        } catch (IOException e) {
            // IOException is wrapped as an unchecked exception so that api can be called inside
            // the lambdas given to Host.waitFor.
            throw new IllegalStateException(e);
        }
    }

    static View page(ViewPager pager) {
        // The page is the current fragment's view as MediaPagerAdapter tracks it; right after a
        // page change it may still be the previous one.
        return ((MediaPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    static String text(View view, int id) {
        // The view's text is returned as a String.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Taps the view with a finger, once or twice in quick succession (the events carry their own
     * times: work that runs meanwhile may move Robolectric's clock on).
     */
    static void tap(View view, int taps) {
        // All event times are derived from one starting time, so work that runs between dispatches
        // cannot stretch the gap between taps.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            // Tap i goes down at t+100·i and comes up 50 ms later, so two taps are 100 ms apart
            // and their up and down both lie at (10, 10) inside the view.
            view.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // The double tap's heart shows for a second; a single tap is known once no second follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
