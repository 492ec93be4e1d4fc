/*
 * Tests the floating action button items in MainActivity that capture or pick media and send it to
 * the official app. The first test fakes the official app as a component with an ACTION_SEND
 * filter for images and videos, while the second leaves it out. choose taps an item, checks the
 * action and type of the next for-result intent, and answers RESULT_OK with the media Uri.
 * assertHandedOn then checks that the following for-result start is an ACTION_SEND to the official
 * component with that type and stream. Both helpers use controller and main, which only open sets,
 * so open must run first.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.syvefen.free.R;
import com.syvefen.ui.dialog.InstallAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J17: the FAB items hand captured or picked media to the official app. */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest {

    /**
     * Every share intent in the first test must target this component.
     */
    private static final ComponentName OFFICIAL = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandler");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open and shared by the helpers, so each test calls open before anything else.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void fabItemsHandTheCapturedOrPickedMediaToTheOfficialApp() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        // Both data types are added, so photos and videos alike resolve to the component.
        filter.addDataType("video/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(OFFICIAL);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(OFFICIAL, filter);
        open();

        // A new photo asks for the storage permission first, then goes to the camera, which writes
        // it to a new MediaStore entry.
        main.findViewById(R.id.new_photo).performClick();
        // Under Robolectric, a permission request shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After granting, the permission callback is invoked by hand with request code 0 and a
        // granted result; only then is the camera started.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes the photo to the EXTRA_OUTPUT Uri. The result therefore carries no
        // data, and the share must stream that same Uri.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A captured photo is sent as image/jpeg.
        assertHandedOn("image/jpeg", photo);

        Uri video = Uri.parse("content://media/external/video/media/7");
        choose(R.id.new_video, MediaStore.ACTION_VIDEO_CAPTURE, null, video);
        assertHandedOn("video/*", video);
        Uri picked = Uri.parse("content://media/external/images/media/8");
        choose(R.id.pick_photo, Intent.ACTION_GET_CONTENT, "image/*", picked);
        assertHandedOn("image/jpeg", picked);
        choose(R.id.pick_video, Intent.ACTION_GET_CONTENT, "video/*", video);
        assertHandedOn("video/*", video);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutTheOfficialAppTheInstallDialogLeadsToTheStore() throws Exception {
        open();
        // With no component registered for ACTION_SEND, the share cannot resolve, so the install
        // dialog takes the "dialog" tag.
        choose(R.id.pick_photo, Intent.ACTION_GET_CONTENT, "image/*", Uri.parse("content://media/external/images/media/8"));
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("dialog") instanceof InstallAppDialog);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        // The positive button opens a market: address for the official package.
        assertEquals("market://details?id=com.instagram.android", shadowOf(main).getNextStartedActivity().getDataString());
        controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        Host.signIn(context, "tester", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Taps the FAB item, checks what it asks for and answers it with the media's address. */
    private void choose(int item, String action, String type, Uri media) {
        main.findViewById(item).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Capture actions carry no type, so the type expected for them is null.
        assertEquals(type, request.intent.getType());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(media));
    }

    private void assertHandedOn(String type, Uri media) {
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(OFFICIAL, share.intent.getComponent());
        assertEquals(type, share.intent.getType());
        assertEquals(media, share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // After a successful hand-on, no dialog is left under the "dialog" tag.
        assertNull(main.getFragmentManager().findFragmentByTag("dialog"));
    }
}
