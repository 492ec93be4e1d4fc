/*
 * Shows a paged list of users: the followers or the followed accounts of a user, or the likers of
 * a medium, chosen by the int extra "mode". onCreate decodes the JSON extras with Gson, builds the
 * views, requests the first page and then installs an endless-scroll listener for later pages.
 * Each of the three loaders reads the next cursor from the shared pagination field. On success the
 * callback replaces that field and appends the new page to the adapter, so scrolling keeps walking
 * the cursor chain. The activity is registered on the event bus only while it is resumed.
 */
package com.syvefen.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.util.AccountStore;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.OnLoadMoreListener;

import java.util.List;

import retrofit.client.Response;

/**
 * Generic activity displaying a list of users
 * Needs extras integer "mode" and object "user" or "medium"
 */
public class UserListActivity extends BaseActivity {

    // mode: 1 = followers, 2 = following, 3 = likers
    private int mode;
    /**
     * Needed for modes 1 and 2, whose requests use user.id; medium is needed for mode 3.
     */
    private User user;
    private Media medium;
    /**
     * Null until the first response arrives; a null value here makes the next request go out
     * without a cursor, which loads the first page.
     */
    Pagination pagination;
    /**
     * Holds only the most recent page; the adapter keeps the full list.
     */
    List<User> users;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // The explicit check matters because getIntExtra falls back to 0, which matches no case in
        // loadData and would leave an empty, untitled list.
        if (!getIntent().hasExtra("mode")) {
            throw new IllegalArgumentException("IntExtra mode is missing");
        }

        mode = getIntent().getIntExtra("mode", 0);

        if (getIntent().hasExtra("user")) {
            user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        }

        if (getIntent().hasExtra("medium")) {
            medium = new Gson().fromJson(getIntent().getStringExtra("medium"), Media.class);
        }

        // Order matters: the loaders use the adapter built in setupViews, and the scroll listener
        // needs the layoutManager and recyclerView it sets.
        setupViews();
        loadData();
        setupScrollListener();
    }

    private void setupScrollListener() {
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Further pages load only after a response has set pagination with a next cursor,
                // so scrolling before the first response does nothing.
                if (pagination != null && pagination.hasNextCursor()) {
                    loadData();
                }
            }
        });
        recyclerView.setOnScrollListener(scrollListener);
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.user_list);

        int columnCount = getResources().getInteger(R.integer.user_columns);

        if (columnCount > 1) {
            // GridLayoutManager extends LinearLayoutManager, so one field holds either; 300 extra
            // pixels of layout space let rows beyond the screen be laid out ahead of scrolling.
            layoutManager = new GridLayoutManager(this, columnCount) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 300;
                }
            };
        } else {
            layoutManager = new LinearLayoutManager(this) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 300;
                }
            };
        }

        adapter = new UserAdapter(this);

        // Follow buttons appear on the followers and following lists but not on the likers list.
        if (mode == 1 || mode == 2) {
            adapter.setShowFollowButtons(true);
        }

        // The signed-in account's own user id; when it matches the listed user in mode 2, every
        // row is an account that user already follows.
        String id = AccountStore.getSelectedAccount(this).user.id;

        if (mode == 2 && id.equals(user.id)) {
            adapter.setFollowsAll(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    final void loadData() {
        // Runs on every page load, so the title is set again each time; an unknown mode sets no
        // title and sends no request.
        switch (mode) {
            case 1:
                setTitle(AppUtils.capitalize(getString(R.string.followers)));
                loadFollowers();
                break;
            case 2:
                setTitle(AppUtils.capitalize(getString(R.string.following)));
                loadFollowing();
                break;
            case 3:
                setTitle(getString(R.string.likers));
                loadLikes();
                break;
        }
    }

    private void loadFollowers() {
        String cursor = null;

        // The same cursor step appears in each loader: null for the first page, then next_cursor
        // while pagination reports one.
        if (pagination != null && pagination.hasNextCursor()) {
            cursor = pagination.next_cursor;
        }

        ApiClient.getInstance(this).getService().followers(user.id, cursor, new ServiceCallback<ServiceResponse<List<User>>>(this) {
            @Override
            public void success(ServiceResponse<List<User>> listServiceResponse, Response response) {
                // The response's pagination replaces the old one, so its next_cursor drives the
                // next loadData call.
                users = listServiceResponse.data;
                pagination = listServiceResponse.pagination;
                adapter.addUsers(users);
            }
        });
    }

    private void loadFollowing() {
        String cursor = null;

        if (pagination != null && pagination.hasNextCursor()) {
            cursor = pagination.next_cursor;
        }

        ApiClient.getInstance(this).getService().follows(user.id, cursor, new ServiceCallback<ServiceResponse<List<User>>>(this) {
            @Override
            public void success(ServiceResponse<List<User>> listServiceResponse, Response response) {
                users = listServiceResponse.data;
                pagination = listServiceResponse.pagination;
                adapter.addUsers(users);
            }
        });
    }

    private void loadLikes() {
        String cursor = null;

        if (pagination != null && pagination.hasNextCursor()) {
            cursor = pagination.next_cursor;
        }

        ApiClient.getInstance(this).getService().likes(medium.id, cursor, new ServiceCallback<ServiceResponse<List<User>>>(this) {
            @Override
            public void success(ServiceResponse<List<User>> listServiceResponse, Response response) {
                users = listServiceResponse.data;
                pagination = listServiceResponse.pagination;
                adapter.addUsers(users);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered in onPause, so bus events reach this activity only
        // while it is in the foreground.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }
}
