/*
 * Tests the toolbar search from the screen reached by drawer item 4: the search action starts
 * SearchActivity, and the test then builds that activity from the started intent. People and tags
 * live on two ViewPager pages, and results() finds each page's list through the tag that
 * FragmentPagerAdapter gives its fragments. A query refreshes both lists asynchronously, so item
 * counts are polled before rows are read. Tapping a row starts the profile or tag screen, with the
 * user or tag passed as a JSON extra.
 */
package com.syvefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.SearchActivity;
import com.syvefen.activity.TagActivity;
import com.syvefen.free.R;
import com.syvefen.model.Tag;
import com.syvefen.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J9: the toolbar's search lists people and tags as the query is typed, and opens them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void peopleAndTagsFollowTheQueryAndOpenProfileOrTag() throws Exception {
        Host.signIn(RuntimeEnvironment.getApplication(), "tester", false);
        // The fragment opened by drawer item 4 is tagged "frag" and holds a toolbar that carries
        // the search action.
        ActivityController<MainActivity> home = PhotoGridTest.openDrawerItem(4);
        MainActivity main = home.get();
        Toolbar toolbar = (Toolbar) main.getFragmentManager().findFragmentByTag("frag").getView().findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as a tap would; search opens as a new
        // activity rather than in place.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The home screen is torn down before SearchActivity is built, so only one activity is
        // live at a time.
        home.pause().stop().destroy();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();
        TabLayout tabs = (TabLayout) search.findViewById(R.id.tab_layout);
        assertEquals(search.getString(R.string.people), tabs.getTabAt(0).getText().toString());
        assertEquals(search.getString(R.string.tags), tabs.getTabAt(1).getText().toString());
        // Both pages are fetched right after setup, which requires the pager to have created both
        // page fragments by then.
        RecyclerView people = results(search, 0);
        RecyclerView tags = results(search, 1);

        // "m" is in three user names and starts three tags, the exact and the most used first.
        SearchView field = (SearchView) search.findViewById(R.id.search_view);
        // Passing false sets the text without submitting it, so the lists react to the text change
        // alone.
        field.setQuery("m", false);
        Host.waitFor(() -> people.getAdapter().getItemCount() == 3 && tags.getAdapter().getItemCount() == 3);
        // Rows are read by layout position, so these views exist only once the lists have laid
        // out; position 0 is the first result.
        assertEquals("mila.k", ((TextView) people.getLayoutManager().findViewByPosition(0).findViewById(R.id.user_item_user_name)).getText().toString());
        assertEquals("#munich", ((TextView) tags.getLayoutManager().findViewByPosition(0).findViewById(R.id.tag_name)).getText().toString());

        people.getLayoutManager().findViewByPosition(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The "user" extra holds the user as JSON, and Gson parses it back into a User to check
        // the name.
        assertEquals("mila.k", new Gson().fromJson(profile.getStringExtra("user"), User.class).username);
        // The tags tab is selected before its first row is tapped.
        tabs.getTabAt(1).select();
        tags.getLayoutManager().findViewByPosition(0).performClick();
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
        // The row shows "#munich", but the Tag in the "TAG" extra is named without the hash.
        assertEquals("munich", new Gson().fromJson(tag.getStringExtra("TAG"), Tag.class).name);

        // An empty query clears both lists.
        field.setQuery("", false);
        Host.waitFor(() -> people.getAdapter().getItemCount() == 0 && tags.getAdapter().getItemCount() == 0);
        controller.pause().stop().destroy();
    }

    private static RecyclerView results(SearchActivity search, int page) {
        // FragmentPagerAdapter tags fragments as "android:switcher:<pager id>:<position>"; page 0
        // holds people and page 1 tags, matching the tab titles checked above.
        String tag = "android:switcher:" + R.id.fragment_search_container_viewpager + ":" + page;
        return (RecyclerView) search.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.fragment_search_results);
    }
}
