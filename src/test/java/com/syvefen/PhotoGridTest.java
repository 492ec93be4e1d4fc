/*
 * Checks the photo grids: likes and what's hot opened from the drawer, and a hashtag's grid in
 * TagActivity. Each test waits for the first page, scrolls by 10 pixels to load the next page, and
 * compares the grid's media ids with the API's own answer fetched through Host. openDetail taps a
 * cell and reads the list MediumDetailActivity receives through CacheManager, checking that the
 * tapped medium is the one opened. Other cases cover an empty later page, a tag with no media, the
 * grid following the detail's current page over the event bus, and the detail loading the next
 * page when opened on the last cell.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.CountHolder;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.TagActivity;
import com.syvefen.adapter.UserGridAdapter;
import com.syvefen.cache.CacheManager;
import com.syvefen.fragment.NavigationEvent;
import com.syvefen.fragment.PhotoGridFragment;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;
import com.syvefen.util.TextLinkifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** J8: the photo grids of the drawer (likes, what's hot) and of a tag, each opening the media detail. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {

    /**
     * The API answer as Gson reads it; only the data list of media is used.
     */
    private static final class Page {
        List<Media> data;
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void likesPageByLikeIdAndACellOpensTheDetailOverTheGrid() throws Exception {
        String token = Host.signIn(context, "tester", false).accessToken;
        // Drawer item 3 is the likes grid, as the toolbar title checked below confirms.
        ActivityController<MainActivity> controller = openDrawerItem(3);
        MainActivity main = controller.get();
        PhotoGridFragment likes = (PhotoGridFragment) main.getFragmentManager().findFragmentByTag("frag");
        assertEquals(main.getString(R.string.likes), ((Toolbar) likes.getView().findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = likes.getRecyclerView();
        // The first page holds five media.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 5);

        // The end of the grid asks for the next page, by the like id that the last page gave.
        grid.smoothScrollBy(0, 10);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 8);
        // The two pages joined must equal a single request of up to 30 likes, with no gap and no
        // duplicate.
        assertEquals(ids(Host.get("/v1/users/self/media/liked?count=30&access_token=" + token)), ids(likes.getMediaList()));

        // Position 6 is on the second page, so the detail must receive the joined list.
        List<Media> list = openDetail(main, grid, 6);
        assertEquals(likes.getMediaList(), list);
        controller.pause().stop().destroy();
    }

    @Test
    public void anEmptyLaterPageLeavesTheGridShown() throws Exception {
        String token = Host.signIn(context, "tester", false).accessToken;
        // The three newest likes; removing them leaves nothing after the first page.
        List<String> withdrawn = ids(Host.get("/v1/users/self/media/liked?count=30&access_token=" + token)).subList(0, 3);
        ActivityController<MainActivity> controller = openDrawerItem(3);
        RecyclerView grid = ((PhotoGridFragment) controller.get().getFragmentManager().findFragmentByTag("frag")).getRecyclerView();
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 5);
        // The three newest likes are withdrawn elsewhere, so the page after the first five is empty.
        for (String id : withdrawn) {
            // The likes are removed directly through the API, not through the app, and they are
            // restored at the end so other tests see the same likes.
            Host.send("DELETE", "/v1/media/" + id + "/likes?access_token=" + token, null);
        }
        grid.smoothScrollBy(0, 10);
        // The page after the first five comes back empty, and the pagination then has no next like
        // id.
        Host.waitFor(() -> !((UserGridAdapter) grid.getAdapter()).getPagination().hasNextLikeId());
        // An empty later page must not hide the grid the user already has.
        assertEquals(View.VISIBLE, grid.getVisibility());
        for (String id : withdrawn) {
            Host.send("POST", "/v1/media/" + id + "/likes", "access_token=" + token);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void whatsHotShowsThePopularMediaAndFollowsTheDetailsPage() throws Exception {
        String token = Host.signIn(context, "tester", false).accessToken;
        ActivityController<MainActivity> controller = openDrawerItem(4);
        MainActivity main = controller.get();
        PhotoGridFragment hot = (PhotoGridFragment) main.getFragmentManager().findFragmentByTag("frag");
        assertEquals(main.getString(R.string.whats_hot), ((Toolbar) hot.getView().findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = hot.getRecyclerView();
        // The whole list of popular media, fetched in one request of up to 100.
        List<String> popular = ids(Host.get("/v1/media/popular?count=100&access_token=" + token));
        Host.waitFor(() -> grid.getAdapter().getItemCount() == popular.size());
        assertEquals(popular, ids(hot.getMediaList()));
        // The detail receives the full popular list, not a slice of it.
        assertEquals(popular.size(), openDetail(main, grid, 0).size());

        // MediumDetailActivity's pager posts its page as the user swipes (posted here as it does);
        // the grid below keeps that cell in sight.
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Cell 15 starts off screen, so seeing it later proves the grid scrolled to it.
        assertTrue(layout.findLastVisibleItemPosition() < 15);
        // The same event the detail's pager posts, carrying page 15.
        BusProvider.getBus().post(new CountHolder(15));
        // Back from the detail, the main screen resumes and lays the grid out again.
        controller.pause().resume();
        // After the resume, the visible range must include position 15.
        Host.waitFor(() -> layout.findFirstVisibleItemPosition() <= 15 && layout.findLastVisibleItemPosition() >= 15);
        controller.pause().stop().destroy();
    }

    @Test
    public void aHashtagOpensTheTagGridPagedByTagIdOrItsEmptyView() throws Exception {
        Host.signIn(context, "tester", false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen is closed as soon as the tap has produced its intent.
        Intent intent = tapHashtag(home.get(), "at #munich today");
        home.pause().stop().destroy();
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        // The TAG extra carries the tag as JSON.
        assertEquals("munich", new Gson().fromJson(intent.getStringExtra("TAG"), Tag.class).name);

        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, intent).setup();
        TagActivity tag = controller.get();
        assertEquals("#munich", tag.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) tag.findViewById(R.id.grid);
        // Two pages of six: 6 items at first, then 12 after the scroll.
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        grid.smoothScrollBy(0, 10);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // Two pages of six by the tag id that the first gave: each #munich medium the user may see, once.
        List<Media> list = openDetail(tag, grid, 11);
        assertEquals(((PhotoGridFragment) tag.getFragmentManager().findFragmentById(R.id.fragment_container)).getMediaList(), list);
        // Twelve distinct ids, so no medium appears on both pages.
        assertEquals(12, new HashSet<>(ids(list)).size());
        controller.pause().stop().destroy();

        // A tag without media shows the empty view instead of the grid.
        Intent none = new Intent(context, TagActivity.class).putExtra("TAG", new Gson().toJson(new Tag("nomediahere")));
        controller = Robolectric.buildActivity(TagActivity.class, none).setup();
        TagActivity empty = controller.get();
        Host.waitFor(() -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.grid).getVisibility());
        // Once the empty view shows, neither the grid nor the loading view is visible.
        assertEquals(View.GONE, empty.findViewById(R.id.loading).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void theDetailOpenedOnTheGridsLastCellPagesOnAndTheGridGetsThePage() throws Exception {
        Host.signIn(context, "tester", false);
        Intent intent = new Intent(context, TagActivity.class).putExtra("TAG", new Gson().toJson(new Tag("munich")));
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, intent).setup();
        TagActivity tag = controller.get();
        RecyclerView grid = (RecyclerView) tag.findViewById(R.id.grid);
        Host.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        ((View) grid.getLayoutManager().findViewByPosition(5).findViewById(R.id.thumbnail).getParent()).performClick();

        // The tag screen is paused as it would be while the detail covers it.
        controller.pause();
        ActivityController<MediumDetailActivity> detailController =
                Robolectric.buildActivity(MediumDetailActivity.class, shadowOf(tag).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) detailController.get().findViewById(R.id.pager);
        // The detail, opened on the last cell, loads the next page itself, and the grid below
        // receives it too: both reach 12.
        Host.waitFor(() -> pager.getAdapter().getCount() == 12 && grid.getAdapter().getItemCount() == 12);
        // The detail must stay on the cell it was opened on, not jump to the new page.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(12, new HashSet<>(ids(((PhotoGridFragment) tag.getFragmentManager().findFragmentById(R.id.fragment_container)).getMediaList())).size());
        detailController.pause().stop().destroy();
        controller.stop().destroy();
    }

    /** Opens the main screen, then a drawer item the way the drawer does. */
    static ActivityController<MainActivity> openDrawerItem(int item) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Posts the drawer's navigation event with a null first argument and the item index.
        BusProvider.getBus().post(new NavigationEvent(null, item));
        Host.waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("frag") instanceof PhotoGridFragment);
        return controller;
    }

    /** Taps a grid cell; checks that the media detail opens on it and answers the list it pages through. */
    private static List<Media> openDetail(android.app.Activity activity, RecyclerView grid, int position) {
        // Scrolling first ensures the cell has a view; findViewByPosition returns null until it is
        // laid out.
        grid.scrollToPosition(position);
        Host.waitFor(() -> grid.getLayoutManager().findViewByPosition(position) != null);
        ((View) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail).getParent()).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediumDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The media list reaches the detail through CacheManager under the cache_key extra, not
        // inside the intent.
        List<Media> list = CacheManager.getInstance().load(activity, detail.getStringExtra("cache_key")).media;
        // The opened medium must be the list entry at the tapped position.
        assertEquals(list.get(position).id, detail.getStringExtra("media_id"));
        return list;
    }

    private static Intent tapHashtag(android.app.Activity activity, String text) {
        TextView caption = new TextView(activity);
        caption.setText(text);
        // linkifyHashtags attaches clickable spans; the first span is "#munich" in the test's
        // text.
        TextLinkifier.linkifyHashtags(caption);
        Spanned spanned = (Spanned) caption.getText();
        // The span's click starts TagActivity from the given activity, and that start is returned.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(caption);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Turns a raw API answer into the ids of its data list, in order.
     */
    private static List<String> ids(String answer) {
        return ids(new Gson().fromJson(answer, Page.class).data);
    }

    private static List<String> ids(List<Media> media) {
        List<String> ids = new ArrayList<>();
        for (Media m : media) {
            ids.add(m.id);
        }
        return ids;
    }
}
