/*
 * Exercises the repost screen under Robolectric by signing in a "tester" account, building
 * RepostActivity with a medium, and checking what it hands to the official app. The medium comes
 * either from the detail screen's repost button or as JSON fetched with Host.get and passed in the
 * "medium" extra. installOfficialApp fakes the official app by registering a share activity with
 * an image ACTION_SEND filter in the shadow package manager. sharedTo then polls until a
 * for-result start targets that component. Reposts are counted in AccountStore against the
 * free_reposts integer resource, and dialogs are found under the fragment tag "dialog".
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.RepostActivity;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.ui.dialog.InstallAppDialog;
import com.syvefen.ui.dialog.RepostDialog;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J5: a repost through the official app, counted against the free build's quota. */
@RunWith(RobolectricTestRunner.class)
public class RepostTest {

    /**
     * The fake share activity's class name is this package name plus ".Share".
     */
    private static final String OFFICIAL_APP = "com.instagram.android";
    /**
     * The application context is shared with the activity under test, so the clipboard, toasts,
     * resources and AccountStore counters read through it see the activity's changes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void repostNamesThePosterAndHandsThePhotoWithItsCaptionToTheOfficialApp() throws Exception {
        Host.signIn(context, "tester", false);
        ComponentName official = installOfficialApp();
        // Opens medium 2001_102 through the detail screen and taps repost on the pager's current
        // page; the RepostActivity intent is then taken from what the detail screen started.
        MediumDetailActivity detail = MediumDetailTest.openLink("2001_102");
        MediumDetailTest.page((ViewPager) detail.findViewById(R.id.pager)).findViewById(R.id.repost).performClick();
        // setup() runs create, start and resume. The notice dialog appears after that, which is
        // why the next step polls for its fragment.
        ActivityController<RepostActivity> controller = Robolectric.buildActivity(RepostActivity.class,
                MediumDetailTest.nextStarted(detail, RepostActivity.class)).setup();
        RepostActivity repost = controller.get();

        // The dialog names the poster; its box keeps it from showing again.
        Host.waitFor(() -> repost.getFragmentManager().findFragmentByTag("dialog") != null);
        // The dialog fragment's AlertDialog is needed to reach its text view, its checkbox and its
        // buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) repost.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("This repost names Anna Maier as the author. The caption is copied to the clipboard: paste it into the official app.",
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.dont_show_this_again)).setChecked(true);
        // OK with the box ticked lets the repost go on to the share intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // sharedTo takes started intents off the queue until one targets the official component.
        ShadowActivity.IntentForResult share = sharedTo(official, repost);
        // Request code 1 ties the later result back to this share.
        assertEquals(1, share.requestCode);
        assertEquals("Morning at #marienplatz #munich", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra points at a file the activity wrote, so a nonzero length shows the
        // photo was downloaded before sharing.
        assertTrue(new File(photo.getPath()).length() > 0);
        // The caption goes on the clipboard as well as into EXTRA_TEXT, as the dialog text says,
        // and a toast reports the copy.
        assertEquals("Morning at #marienplatz #munich",
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(context.getString(R.string.repost_caption_copied), ShadowToast.getTextOfLatestToast());
        // One repost was used, so the remaining count is the limit minus one; for example, a
        // free_reposts of 3 leaves 2.
        assertEquals(context.getResources().getInteger(R.integer.free_reposts) - 1, AccountStore.getRemainingReposts(context));

        // The official app returns: the repost screen closes.
        shadowOf(repost).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(repost.isFinishing());
        // Runs the rest of the lifecycle so the activity's teardown happens inside this test.
        controller.pause().stop().destroy();
        // The detail activity was opened by MediumDetailTest.openLink and is finished here as
        // well.
        detail.finish();
    }

    @Test
    public void theRepostDialogRestoredAfterTheScreenTurnsStillReposts() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        ComponentName official = installOfficialApp();
        // Takes the medium's "data" member as a JSON string, so the activity is started directly
        // with the "medium" extra instead of from the detail screen.
        String photo = new Gson().fromJson(Host.get("/v1/media/2001_102?access_token=" + account.accessToken), JsonObject.class).get("data").toString();
        ActivityController<RepostActivity> controller = Robolectric.buildActivity(RepostActivity.class,
                new Intent(context, RepostActivity.class).putExtra("medium", photo)).setup();
        Host.waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("dialog") != null);

        // The system recreates the screen while the dialog shows; its OK still reposts.
        controller.recreate();
        RepostActivity repost = controller.get();
        Host.waitFor(() -> repost.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) repost.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sharedTo(official, repost);
        // Despite the recreate, exactly one repost is counted.
        assertEquals(context.getResources().getInteger(R.integer.free_reposts) - 1, AccountStore.getRemainingReposts(context));
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoThatCannotBeDownloadedShowsTheErrorAndSharesNothing() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        // With the notice suppressed, nothing should occupy the "dialog" tag, which the null check
        // below relies on.
        RepostDialog.suppressRepost(context);
        JsonObject video = new Gson().fromJson(Host.get("/v1/media/2004_105?access_token=" + account.accessToken), JsonObject.class).getAsJsonObject("data");
        // Points the video's standard_resolution URL at /video/gone on Host so that the download
        // fails.
        video.getAsJsonObject("videos").getAsJsonObject("standard_resolution").addProperty("url", Host.base() + "/video/gone");
        ActivityController<RepostActivity> controller = Robolectric.buildActivity(RepostActivity.class,
                new Intent(context, RepostActivity.class).putExtra("medium", video.toString())).setup();

        // Polls for the network error toast, because the download fails asynchronously.
        Host.waitFor(() -> context.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no dialog at all, so no install offer appears either.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
        controller.pause().stop().destroy();
    }

    /** The official app, installed with its share screen for photos. */
    private ComponentName installOfficialApp() throws Exception {
        // addActivityIfNotPresent registers the component, and the filter makes an ACTION_SEND
        // with an image type resolve to it.
        ComponentName official = new ComponentName(OFFICIAL_APP, OFFICIAL_APP + ".Share");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(official);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(official, filter);
        return official;
    }

    /** Waits for the repost screen to hand the medium to the official app, and answers that start. */
    private static ShadowActivity.IntentForResult sharedTo(ComponentName official, RepostActivity repost) {
        // A one-element array lets the lambda store the polled intent, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        // Each poll consumes one started intent, so an intent aimed at any other component is
        // dropped and the wait goes on.
        Host.waitFor(() -> (share[0] = shadowOf(repost).getNextStartedActivityForResult()) != null
                && official.equals(share[0].intent.getComponent()));
        return share[0];
    }

    @Test
    public void lastFreeRepostDownloadsTheVideoAndWithoutTheOfficialAppOffersToInstallIt() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        // Starting at 1, the loop uses all but one free repost; for example, a limit of 3 gives
        // two increments and leaves one repost for this test.
        for (int i = 1; i < context.getResources().getInteger(R.integer.free_reposts); i++) {
            AccountStore.incrementUsedReposts(context);
        }
        RepostDialog.suppressRepost(context);
        String video = new Gson().fromJson(Host.get("/v1/media/2004_105?access_token=" + account.accessToken), JsonObject.class).get("data").toString();
        ActivityController<RepostActivity> controller = Robolectric.buildActivity(RepostActivity.class,
                new Intent(context, RepostActivity.class).putExtra("medium", video)).setup();
        RepostActivity repost = controller.get();

        // installOfficialApp is not called in this test, so the repost ends in an InstallAppDialog
        // under the "dialog" tag.
        Host.waitFor(() -> repost.getFragmentManager().findFragmentByTag("dialog") instanceof InstallAppDialog);
        // The last free repost is still counted even though nothing could be shared.
        assertEquals(0, AccountStore.getRemainingReposts(context));
        // The video is saved in the external cache directory under the medium id plus ".mp4", and
        // its bytes, read as UTF-8 text, must equal what Host serves for that video.
        File downloaded = new File(repost.getExternalCacheDir(), "2004_105.mp4");
        assertEquals(Host.get("/video/v2004.mp4"), new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        controller.pause().stop().destroy();
    }
}
