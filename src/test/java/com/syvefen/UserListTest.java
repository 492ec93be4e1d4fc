/*
 * Drives UserListActivity in its three modes against Host's web API: 1 for followers and 2 for
 * following, both opened with the signed-in user's JSON, and 3 for the likers of medium 2001. Each
 * test signs in as "tester", opens the list through open(), waits until the adapter and the
 * laid-out rows have their data, then clicks follow, following and requested buttons. It checks
 * both the button the row shows and the outgoing_status that ProfileTest.relationship reads back
 * from the server. Every activity built is taken through pause, stop and destroy at the end.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.UserListActivity;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J7: followers, following and likers lists. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    /**
     * Robolectric's application, shared by AccountStore, Host.signIn and the intents built in
     * open().
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void followersPageByCursorRevertAFailedFollowFollowAndOpenAProfile() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        ActivityController<UserListActivity> controller = open(account, 1, "user", "/v1/users/self");
        UserListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_list);
        assertEquals("Followers", activity.getTitle().toString());
        // The first page of followers is expected to hold 3 users.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Each row's state comes by its own request, which writes into the row it was made for;
        // the next page rebinds the rows, so their states arrive first, as a user would see them.
        Host.waitFor(() -> list.getChildAt(0).findViewById(R.id.user_item_following_btn).isShown()
                && list.getChildAt(1).findViewById(R.id.user_item_follow_btn).isShown()
                && list.getChildAt(2).findViewById(R.id.user_item_following_btn).isShown());

        // The next page by cursor, then the last page asks for nothing more.
        ProfileTest.swipeUp(list);
        // After the first swipe the second page adds 2 users. The second swipe, the 500 ms sleep
        // and the empty wait give a third page request time to arrive, so the five-name check
        // below shows that none was added.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 5);
        ProfileTest.swipeUp(list);
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertEquals(List.of("dino_photo", "hidden_h", "clara", "ben.k", "anna_m"), usernames(list));

        // Follow buttons. A failed follow goes back to the known state (and the revoked token signs out).
        View row = list.getChildAt(1);
        // Child 1 is the second laid-out row; the relationship checks below expect its user to be
        // id 106.
        View follow = row.findViewById(R.id.user_item_follow_btn);
        // Also waits for child 4's state, so every row of the second page is bound before anything
        // is clicked.
        Host.waitFor(() -> follow.isShown() && list.getChildAt(4).findViewById(R.id.user_item_following_btn).isShown());
        // With an invalid token the follow request fails. The assertion right after the click
        // shows that the button switches to following at once, before any response; after the
        // error toast it is back to follow.
        AccountStore.setAccessToken(context, "revoked");
        follow.performClick();
        assertTrue(row.findViewById(R.id.user_item_following_btn).isShown());
        Host.waitFor(() -> "The access_token provided is invalid.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follow.isShown());
        // Clears the rejected token and signs in again, so the remaining requests carry a valid
        // token.
        AccountStore.setAccessToken(context, null);
        Host.signIn(context, "tester", false);

        // The private follower gets a request, withdrawn again.
        follow.performClick();
        // Following a private account ends in "requested", not "following", both on the row and on
        // the server.
        Host.waitFor(() -> row.findViewById(R.id.user_item_requested_btn).isShown());
        assertTrue(ProfileTest.relationship(account, "106").contains("\"outgoing_status\":\"requested\""));
        // Withdrawing a request needs no dialog: the follow button is shown again at once, and the
        // server's status catches up afterwards.
        row.findViewById(R.id.user_item_requested_btn).performClick();
        assertTrue(follow.isShown());
        Host.waitFor(() -> ProfileTest.relationship(account, "106").contains("\"outgoing_status\":\"none\""));

        // A row opens the profile.
        list.getChildAt(0).findViewById(R.id.user_item_clickable).performClick();
        // The row click is only recorded by Robolectric, so the profile is built from that intent
        // and driven by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ProfileActivity> profileController = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = profileController.get();
        Host.enterTransition(profile);
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.user_detail_media_grid);
        // The profile is ready once its media grid holds 15 items.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 15);
        assertEquals("dino_photo", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        // The profile is destroyed before the list it was opened from.
        profileController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void ownFollowingUnfollowsAfterTheDialogAndFollowsAgain() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        ActivityController<UserListActivity> controller = open(account, 2, "user", "/v1/users/self");
        UserListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_list);
        assertEquals("Following", activity.getTitle().toString());
        // Waits for the laid-out child count as well, because getChildAt(2) below reads a view,
        // not an adapter position.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        View row = list.getChildAt(2);
        assertEquals("ben.k", ((TextView) row.findViewById(R.id.user_item_user_name)).getText().toString());
        View follow = row.findViewById(R.id.user_item_follow_btn);
        View following = row.findViewById(R.id.user_item_following_btn);
        // ben.k (user 103) starts as followed.
        assertTrue(following.isShown());

        // Unlike withdrawing a request, unfollowing waits for the dialog to be confirmed; only
        // after that does follow show.
        unfollow(activity, following);
        Host.waitFor(follow::isShown);
        Host.waitFor(() -> ProfileTest.relationship(account, "103").contains("\"outgoing_status\":\"none\""));
        // Following again needs no dialog and switches the button at once.
        follow.performClick();
        assertTrue(following.isShown());
        Host.waitFor(() -> ProfileTest.relationship(account, "103").contains("\"outgoing_status\":\"follows\""));

        controller.pause().stop().destroy();
    }

    @Test
    public void likersHaveNoFollowButtons() throws Exception {
        Account account = Host.signIn(context, "tester", false);
        ActivityController<UserListActivity> controller = open(account, 3, "medium", "/v1/media/2001");
        UserListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(activity.getString(R.string.likers), activity.getTitle().toString());
        assertEquals(List.of("dino_photo", "clara", "ben.k", "tester"), usernames(list));
        // The sleep and the empty wait let any per-row state requests arrive, so the check below
        // shows the buttons stay hidden after them, not merely before them.
        Thread.sleep(300);
        Host.waitFor(() -> true);
        assertFalse(list.getChildAt(0).findViewById(R.id.user_item_follow_buttons).isShown());
        controller.pause().stop().destroy();
    }

    /** Opens the list as the profile counts and the likers button do: the mode and the user or medium as JSON. */
    private ActivityController<UserListActivity> open(Account account, int mode, String extra, String path) throws Exception {
        // Fetches the path with the account's token and passes the response's "data" member on,
        // serialised back to a JSON string, e.g. /v1/users/self gives the signed-in user. A
        // response without "data" makes get() return null, and toString() then throws.
        String json = new Gson().fromJson(Host.get(path + "?access_token=" + account.accessToken), JsonObject.class).get("data").toString();
        Intent intent = new Intent(context, UserListActivity.class).putExtra("mode", mode).putExtra(extra, json);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // list is laid out before the test reads it.
        return Robolectric.buildActivity(UserListActivity.class, intent).setup();
    }

    /**
     * Clicks following, waits for the DialogFragment tagged "dialog", presses its positive button,
     * and waits until the fragment is gone. The tag must match the one the activity shows the
     * dialog under.
     */
    private static void unfollow(UserListActivity activity, View following) {
        following.performClick();
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") == null);
    }

    /**
     * Reads the names from the adapter by position, not from the views, so rows scrolled out of
     * sight are included.
     */
    private static List<String> usernames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((UserAdapter) list.getAdapter()).getUser(i).username);
        }
        return names;
    }
}
