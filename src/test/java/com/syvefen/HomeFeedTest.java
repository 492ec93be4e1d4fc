/*
 * Exercises the home feed of MainActivity against the server's API: paging by max_id, the links
 * and gestures on a card, likes, the cached feed with its new-posts snackbar, the overflow menu,
 * and changes handed back from the detail screen. Each test calls open(), which signs in, clears
 * or seeds the cache, builds the activity and finds the RecyclerView and its FeedAdapter. close()
 * destroys the activity and clears the cache again. Expected data is fetched straight from the
 * server with the feed's own query. Time passes only through frames() and Host.waitFor, which turn
 * the main looper, so every tap and scroll is followed by one of them.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.RepostActivity;
import com.syvefen.activity.TagActivity;
import com.syvefen.adapter.FeedAdapter;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.fragment.HomeFragment;
import com.syvefen.free.R;
import com.syvefen.model.Account;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J2: the home feed over the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Set by open() through Host.signIn; its token is used for direct calls to the server.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Account account;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;
    private FeedAdapter adapter;

    /**
     * Shape of the feed endpoint's JSON, filled by Gson: the page's media and its pagination.
     */
    private static final class Feed {
        List<Media> data;
        Pagination pagination;
    }

    @Test
    public void feedShowsNewestFirstAndLoadsMoreByMaxIdUntilTheLastPage() throws Exception {
        open(null);
        Feed first = feed(null);
        Host.waitFor(() -> adapter.getItemCount() == first.data.size());
        assertEquals(ids(first.data), ids(adapter.getMedia()));
        // Starts at 1 to compare each medium with the one before it; equal times pass.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getMedia().get(i - 1).created_time >= adapter.getMedia().get(i).created_time);
        }

        // The end of the list loads the next page; the last page has no next id, so no more loads.
        List<String> all = ids(first.data);
        all.addAll(ids(feed(first.pagination.next_max_id).data));
        // Scrolling to the end triggers the next page; waiting on the combined size makes sure
        // that page has been appended.
        scrollToEnd();
        Host.waitFor(() -> adapter.getItemCount() == all.size());
        assertEquals(all, ids(adapter.getMedia()));
        // A second scroll to the end must leave the list unchanged, since the adapter's pagination
        // then has no next_max_id.
        scrollToEnd();
        assertEquals(all, ids(adapter.getMedia()));
        assertNull(adapter.getPagination().next_max_id);
        close();
    }

    @Test
    public void cardOpensProfileDetailPlaceRepostTagMentionAndTaggedUsers() throws Exception {
        open(null);
        Host.waitFor(() -> adapter.getItemCount() > 20);

        View card = card("2024_104");
        card.findViewById(R.id.feed_item_location).performClick();
        assertTrue(next(PlaceDetailActivity.class).getStringExtra("location").contains("\"id\":\"301\""));
        card.findViewById(R.id.feed_item_repost).performClick();
        assertTrue(next(RepostActivity.class).getStringExtra("medium").contains("\"id\":\"2024_104\""));
        // The comment flipper shows the card's comments.
        assertTrue(texts(card.findViewById(R.id.feed_view_flipper_stub)).contains("Stay dry @tester"));

        // Caption links: #tag opens the tag, @mention the user found by the search.
        TextView caption = (TextView) card("2022_102").findViewById(R.id.feed_item_caption);
        tapLastWord(caption);
        assertTrue(next(TagActivity.class).getStringExtra("TAG").contains("marienplatz"));
        Spanned spans = (Spanned) caption.getText();
        // Finds the span that starts where "@tester" starts and calls its onClick directly instead
        // of touching the text.
        for (ClickableSpan span : spans.getSpans(0, spans.length(), ClickableSpan.class)) {
            if (spans.getSpanStart(span) == spans.toString().indexOf("@tester")) {
                span.onClick(caption);
            }
        }
        // The mention's profile opens only after the user search answers, so this peeks without
        // consuming the intent that next() then checks.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("tester", user(next(ProfileActivity.class)).username);

        // A tap on a video card plays the video in place.
        View video = card("2013_103");
        tap((View) video.findViewById(R.id.image_view).getParent());
        frames(400);
        assertNotNull(video.findViewById(R.id.video));
        // No activity was started: the tap played the video in the card instead of opening the
        // detail screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Tagged users: the button shows their names, a name opens the profile.
        card = card("2003_104");
        ViewGroup tagged = (ViewGroup) card.findViewById(R.id.users_in_photo);
        // Lets the card lay out before its last child is clicked to show the names; the later 1000
        // ms lets the names animate in.
        frames(100);
        tagged.getChildAt(tagged.getChildCount() - 1).performClick();
        frames(1000);
        View name = tagged.getChildAt(1);
        assertEquals("anna_m", ((TextView) name).getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        name.performClick();
        assertEquals("anna_m", user(next(ProfileActivity.class)).username);
        // A tap beside the names hides them.
        View image = (View) card.findViewById(R.id.image_view).getParent();
        tap(image);
        frames(1000);
        assertEquals(View.GONE, name.getVisibility());

        // The avatar opens the profile and the picture the detail screen over the feed as its list,
        // each with a transition from the card (which holds the feed's layout until the screen
        // covers it).
        card.findViewById(R.id.user_container).performClick();
        assertEquals("clara", user(next(ProfileActivity.class)).username);
        // This tap comes after the names were hidden, and 400 ms of frames lets the transition
        // start the detail activity.
        tap(image);
        frames(400);
        Intent detail = next(MediumDetailActivity.class);
        assertEquals("2003_104", detail.getStringExtra("media_id"));
        // The detail receives a cache key rather than the list itself; the feed saved under that
        // key holds the same ids in the same order.
        assertEquals(ids(adapter.getMedia()), ids(CacheManager.getInstance().load(context, detail.getStringExtra("cache_key")).media));
        close();
    }

    @Test
    public void likeAndUnlikeByButtonAndDoubleTapAndARefusedLikeReverts() throws Exception {
        open(null);
        Host.waitFor(() -> adapter.getItemCount() > 20);
        // The starting state is read from the server, so the test works whether or not the medium
        // begins liked.
        boolean liked = server("2023_103").user_has_liked;

        View card = card("2023_103");
        card.findViewById(R.id.feed_item_like).performClick();
        // frames(50) returns true, so each poll advances the looper 50 ms before asking the
        // server; the wait ends once the server's state has flipped.
        Host.waitFor(() -> frames(50) && server("2023_103").user_has_liked != liked);
        card.findViewById(R.id.feed_item_like).performClick();
        Host.waitFor(() -> frames(50) && server("2023_103").user_has_liked == liked);

        View image = (View) card.findViewById(R.id.image_view).getParent();
        // Two taps 100 ms apart form a double tap; with liked false, the first round expects true
        // on the server and the second false again.
        for (boolean state : new boolean[]{!liked, liked}) {
            tap(image);
            frames(100);
            tap(image);
            Host.waitFor(() -> frames(50) && server("2023_103").user_has_liked == state);
        }
        // Double taps start no activity, so the single-tap action of opening the detail did not
        // fire.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The server refuses to like this one: the card shows it unliked again.
        Media refused = media("2012_102");
        int count = refused.likes.count;
        TextView button = (TextView) card("2012_102").findViewById(R.id.feed_item_like);
        button.performClick();
        // Polls until the server's refusal message appears as a toast.
        Host.waitFor(() -> frames(50) && "you cannot like this media".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.user_has_liked);
        assertEquals(count, refused.likes.count);
        assertEquals(String.valueOf(count), button.getText().toString());
        assertFalse(server("2012_102").user_has_liked);
        close();
    }

    @Test
    public void cachedFeedShowsFirstNewerPostsComeThroughTheSnackbarAndRefreshReplacesTheList() throws Exception {
        account = Host.signIn(context, "tester", false);
        Feed first = feed(null);
        // Builds the cache the feed will find at start: the first page without its two newest
        // media, then a copy of the sixth one placed last under another id and an old time. For a
        // first page of 30 media that is 28 plus 1.
        CachedFeed cached = new CachedFeed("feed_cache");
        cached.media.addAll(first.data.subList(2, first.data.size()));
        // The Gson round trip makes a separate copy, so changing its id and time leaves first.data
        // as it was.
        Media stale = new Gson().fromJson(new Gson().toJson(first.data.get(5)), Media.class);
        stale.id = "1999_105";
        stale.created_time = 1000;
        cached.media.add(stale);
        List<String> shown = ids(cached.media);
        open(cached);

        Host.waitFor(() -> main.findViewById(R.id.snackbar_text) != null);
        TextView label = (TextView) main.findViewById(R.id.snackbar_text);
        // The two media left out of the cache are the new ones announced; the list still shows
        // only the cache until the action is taken.
        assertEquals("2 new posts", label.getText().toString());
        assertEquals(shown, ids(adapter.getMedia()));
        main.findViewById(R.id.snackbar_action).performClick();
        Host.waitFor(() -> true);
        // The action puts the whole first page ahead of the cached list, and the stale medium
        // stays at the end.
        List<String> merged = ids(first.data);
        merged.add(stale.id);
        assertEquals(merged, ids(adapter.getMedia()));

        ((HomeFragment) main.getFragmentManager().findFragmentByTag("HomeFragment")).onRefresh();
        // A refresh drops what only the cache had, leaving exactly the server's first page.
        Host.waitFor(() -> adapter.getItemCount() == first.data.size());
        assertEquals(ids(first.data), ids(adapter.getMedia()));
        close();
    }

    @Test
    public void menuSharesDownloadsAndOpensAndDetailChangesMergeBack() throws Exception {
        open(null);
        Host.waitFor(() -> adapter.getItemCount() > 20);
        Media medium = media("2024_104");
        View card = card("2024_104");
        menu(card, R.id.action_share);
        Intent share = next(null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(medium.link));

        // Download asks for the storage permission first.
        menu(card, R.id.action_download);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant to the fragment with request code 0; the download then queued must
        // point at the standard resolution image.
        main.getFragmentManager().findFragmentByTag("HomeFragment").onRequestPermissionsResult(0,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(medium.images.standard_resolution.url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        menu(card, R.id.menu_open_external);
        Intent view = next(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(medium.link, view.getDataString());

        // The detail screen covers the feed and hands back what changed there.
        tap((View) card.findViewById(R.id.image_view).getParent());
        frames(400);
        Intent detail = next(MediumDetailActivity.class);
        Media changed = new Gson().fromJson(new Gson().toJson(medium), Media.class);
        // A deep copy with 5 more likes and 2 more comments stands for what changed on the detail
        // screen.
        changed.likes.count += 5;
        changed.comments.count += 2;
        List<Media> changes = new ArrayList<>();
        changes.add(changed);
        // Takes the feed through pause, stop and restart, as when the detail screen covers it and
        // closes, before the result arrives.
        controller.pause().stop().restart();
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("media", new Gson().toJson(changes)));
        assertEquals(changed.likes.count, media("2024_104").likes.count);
        assertEquals(changed.comments.count, media("2024_104").comments.count);
        assertEquals(changed.likes.count, CacheManager.getInstance().load(context, "feed_cache").media.get(adapter.getMedia().indexOf(changed)).likes.count);
        controller.resume();
        close();
    }

    /**
     * Signing in first resets the API client and stores the account; the cache is cleared and
     * optionally seeded before setup, since the feed reads it as the activity starts.
     */
    private void open(CachedFeed cache) throws IOException {
        account = Host.signIn(context, "tester", false);
        CacheManager.getInstance().clear(context);
        if (cache != null) {
            CacheManager.getInstance().save(context, cache);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = (RecyclerView) main.findViewById(R.id.fragment_feed_list);
        adapter = (FeedAdapter) list.getAdapter();
    }

    private void close() {
        controller.pause().stop().destroy();
        CacheManager.getInstance().clear(context);
    }

    @Test
    public void aFurtherPageThatFailsShowsItsError() throws Exception {
        open(null);
        Host.waitFor(() -> adapter.getItemCount() > 0);
        // Replaces the stored token, so the next page request fails while the first page stays
        // shown.
        AccountStore.setAccessToken(context, "revoked");
        scrollToEnd();
        Host.waitFor(() -> "The access_token provided is invalid.".equals(ShadowToast.getTextOfLatestToast()));
        close();
    }

    /**
     * Same query as the feed, count=30, with max_id added only for a later page.
     */
    private Feed feed(String maxId) throws IOException {
        return new Gson().fromJson(Host.get("/v1/users/self/feed?count=30&access_token=" + account.accessToken
                + (maxId == null ? "" : "&max_id=" + maxId)), Feed.class);
    }

    /**
     * Turns IOException into an unchecked exception so the call fits inside the BooleanSupplier
     * lambdas of waitFor.
     */
    private Media server(String id) {
        try {
            return new Gson().fromJson(Host.get("/v1/media/" + id + "?access_token=" + account.accessToken), MediaResponse.class).data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class MediaResponse {
        Media data;
    }

    private Media media(String id) {
        for (Media m : adapter.getMedia()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError("not in the feed: " + id);
    }

    private static List<String> ids(List<Media> media) {
        List<String> ids = new ArrayList<>();
        for (Media m : media) {
            ids.add(m.id);
        }
        return ids;
    }

    /** Scrolls the card of the medium into view and answers it. */
    private View card(String id) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(adapter.getMedia().indexOf(media(id)), 0);
        // After the card's position is scrolled to the top at offset 0, 100 ms of layout runs; the
        // card is then found by its tag, which is the medium id.
        frames(100);
        View card = list.findViewWithTag(id);
        assertNotNull(card);
        return card;
    }

    /** Flings to the end of the list, as the user does to see more. */
    private void scrollToEnd() {
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        // Thirty polls of 100 ms frames, 3 s in all, give the smooth scroll and the page load it
        // triggers time to run.
        for (int i = 0; i < 30; i++) {
            Host.waitFor(() -> frames(100));
        }
    }

    private void menu(View card, int itemId) {
        card.findViewById(R.id.feed_item_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.waitFor(() -> true);
    }

    private Intent next(Class<?> activity) {
        // Consumes the next started intent; a null class skips the component check, as for chooser
        // and view intents.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        if (activity != null) {
            assertEquals(activity.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    private static User user(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("user"), User.class);
    }

    /** Lets the frames of the given time pass (animations, layout, gesture timeouts). */
    static boolean frames(int millis) {
        // idleFor advances the looper clock and runs what falls due; returning true lets this sit
        // inside a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    /** A finger's tap: down and up on the view. */
    static void tap(View view) {
        touch(view, 10, 10);
    }

    private static void touch(View view, float x, float y) {
        // The up event shares the down time t and comes 50 ms later, matching the 50 ms of frames
        // between them, so gesture code sees a short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(50);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the end of the text's last line, where its last word stands. */
    private void tapLastWord(TextView text) {
        Layout layout = text.getLayout();
        int line = layout.getLineCount() - 1;
        // x is one pixel inside the right end of the last line and y its vertical middle, both
        // shifted by the padding; for example, padding 8 and a line right of 200 give an x of 207.
        touch(text, text.getTotalPaddingLeft() + layout.getLineRight(line) - 1,
                text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
        Host.waitFor(() -> true);
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
