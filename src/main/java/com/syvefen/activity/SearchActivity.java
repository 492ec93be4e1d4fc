/*
 * Runs a live search over people and tags. Every change to the search text is stored as
 * currentQuery and starts both a user search and a tag search through ApiClient. Each reply is
 * posted on the event bus as a UserListHolder or TagListHolder. An empty query or a failed call
 * posts null. A reply whose query no longer equals currentQuery is dropped, so a slow older reply
 * cannot overwrite newer results. Tabs titled people and tags sit over a SearchPagerAdapter pager.
 * While the screen is resumed, a TagHolder event opens that tag.
 */
package com.syvefen.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity {
    /**
     * Tab titles in page order: people, then tags.
     */
    List<String> pageTitles = new ArrayList<>();
    /**
     * The query last typed; replies to older queries are dropped.
     */
    private String currentQuery;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupSearchAndTabs();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void searchPeople(final String query) {
        // An empty or null query clears the people list at once, with no network call.
        if (TextUtils.isEmpty(query)) {
            BusProvider.getBus().post(new UserListHolder(null));
            return;
        }

        ApiClient.getInstance(this).getService().searchUsers(query, new ServiceCallback<ServiceResponse<List<User>>>(this) {
            public void success(ServiceResponse<List<User>> userListServiceResponse, Response response) {
                super.success(userListServiceResponse, response);
                // Example: typing "ca" and then "cat" sends two requests; if the "ca" reply
                // arrives last, currentQuery is "cat", so that reply is ignored.
                if (!query.equals(currentQuery)) return;
                BusProvider.getBus().post(new UserListHolder(userListServiceResponse.data));
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (!query.equals(currentQuery)) return;
                // A failure clears the list the same way an empty query does, but only while this
                // query is still current.
                BusProvider.getBus().post(new UserListHolder(null));
            }
        });
    }

    final void searchTags(final String query) {
        // Works like searchPeople, but posts TagListHolder and uses the tag search.
        if (TextUtils.isEmpty(query)) {
            BusProvider.getBus().post(new TagListHolder(null));
            return;
        }

        ApiClient.getInstance(this).getService().searchTags(query, new ServiceCallback<ServiceResponse<List<Tag>>>(this) {

            public void success(ServiceResponse<List<Tag>> tagListServiceResponse, Response response) {
                super.success(tagListServiceResponse, response);
                // Same staleness check as for people: only the reply to the latest text is posted.
                if (!query.equals(currentQuery)) return;
                BusProvider.getBus().post(new TagListHolder(tagListServiceResponse.data));

            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                if (!query.equals(currentQuery)) return;
                BusProvider.getBus().post(new TagListHolder(null));

            }
        });
    }

    private void setupSearchAndTabs() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setLayoutParams(
                new Toolbar.LayoutParams(
                        Gravity.START
                )
        );
        // Collapsing and then de-iconifying leaves the search box expanded and ready for typing
        // when the screen opens.
        searchView.onActionViewCollapsed();
        searchView.setIconified(false);
        // Adds the search action to the keyboard and keeps the keyboard from switching to its
        // full-screen extracted-text mode.
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box leaves the screen; returning false lets SearchView's own
                // close handling run as well.
                finish();
                return false;
            }
        });
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit adds nothing, because results already follow each keystroke; returning
                // false leaves submission to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Set before both calls, so their callbacks compare against this latest text.
                currentQuery = query;
                searchPeople(query);
                searchTags(query);
                return false;
            }
        });


        pageTitles.add(getString(R.string.people));
        pageTitles.add(getString(R.string.tags));

        SearchPagerAdapter adapter = new SearchPagerAdapter(this ,getFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_search_container_viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tabs take their titles and selection from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Subscribe
    public void onShowTagDetailEvent(TagHolder event) {
        startTagActivity(event.tag);
    }


    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }
}
