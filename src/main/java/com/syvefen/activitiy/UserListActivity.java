/*
 * Shows a scrolling list of users fetched page by page from the API, in one of three modes chosen
 * by an intent extra: the followers of a user, the accounts a user follows, or the likers of a
 * media item. onCreate parses the extras, builds the list, fires the first request, then attaches
 * an endless-scroll listener that asks for further pages. Each request takes its cursor from the
 * last stored pagination, and each successful response replaces that pagination and passes its
 * users to the adapter's addItems. While resumed, the activity is registered on the event bus so
 * that a user-detail event opens the detail screen.
 */
package com.syvefen.activitiy;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.syvefen.R;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.util.BusProvider;
import com.syvefen.util.RecyclerEndlessScrollListener;
import com.syvefen.util.Utils;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.client.Response;

public class UserListActivity extends BaseActivity {

    /**
     * Values expected in EXTRA_MODE; any other value falls to the default branch of load, so no
     * title is set and nothing is fetched.
     */
    public static final int MODE_FOLLOWERS = 1;
    public static final int MODE_FOLLOWING = 2;
    public static final int MODE_LIKERS = 3;

    /**
     * EXTRA_USER carries a User as a JSON string that onCreate parses with Gson.
     */
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_MODE = "mode";

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private int mMode;
    private User mUser;
    private Media mMedia;
    private List<User> mUsers;
    /**
     * Null until the first response arrives; its next cursor selects the page for the next
     * request.
     */
    private Pagination mPagination;
    private UserAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // The mode extra is required, so the fallback of 0 in getIntExtra below is only reached if
        // the extra holds a non-int value.
        if (!getIntent().hasExtra(EXTRA_MODE)) {
            throw new IllegalArgumentException("IntExtra " + EXTRA_MODE + " is missing");
        } else {
            mMode = getIntent().getIntExtra(EXTRA_MODE, 0);

            // Only the followers and following modes read mUser.id, so those modes need this
            // extra; likers mode needs the "medium" extra instead.
            if (getIntent().hasExtra(EXTRA_USER)) {
                mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);
            }

            if (getIntent().hasExtra("medium")) {
                mMedia = new Gson().fromJson(getIntent().getStringExtra("medium"), Media.class);
            }

            // initViews must run before load because the success callbacks add to mUserAdapter;
            // the scroll listener is attached after the first request has started.
            initViews();
            load();
            initListener();
        }
    }

    private void initListener() {
        RecyclerEndlessScrollListener mScrollListener = new RecyclerEndlessScrollListener(mLayoutManager, new RecyclerEndlessScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first response mPagination is null, so reaching the end of the list
                // starts no request; once the last page is reported with no next cursor, scrolling
                // stops loading.
                if (mPagination != null && mPagination.hasNextCursor()) {
                    load();
                }
            }
        });

        mRecyclerView.setOnScrollListener(mScrollListener);
    }

    private void initViews() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        // A column count above 1 from resources gives a grid, otherwise a single-column list.
        int columns = getResources().getInteger(R.integer.user_columns);
        // Both layout managers lay out extra off-screen space so items are prepared ahead of scrolling
        if (columns > 1) {
            mLayoutManager = new GridLayoutManager(this, columns) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 300;
                }
            };
        } else {
            mLayoutManager = new LinearLayoutManager(this) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 300;
                }
            };
        }
        mUserAdapter = new UserAdapter(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mUserAdapter);
    }

    /**
     * Runs once per page, so the title is set again on every load.
     */
    private void load() {
        switch (mMode) {
            case MODE_FOLLOWERS:
                setTitle(Utils.capitalizeFirstLetter(getString(R.string.followers)));
                loadFollowers();
                break;
            case MODE_FOLLOWING:
                setTitle(Utils.capitalizeFirstLetter(getString(R.string.following)));
                loadFollowing();
                break;
            case MODE_LIKERS:
                setTitle(getString(R.string.likers));
                loadLikers();
                break;
            default:
                break;
        }
    }

    private void loadFollowers() {
        // Stays null on the first call, which asks the API for the first page.
        String nextCursor = null;

        if (mPagination != null && mPagination.hasNextCursor()) {
            nextCursor = mPagination.next_cursor;
        }
        APIService.getInstance(this).getService().followers(mUser.id, nextCursor, new ServiceCallback<ServiceResponse<List<User>>>(UserListActivity.this) {
            @Override
            public void success(ServiceResponse<List<User>> usersResponse, Response response) {
                // mUsers keeps only the latest page; the adapter is what accumulates pages.
                mUsers = usersResponse.data;
                mPagination = usersResponse.pagination;
                mUserAdapter.addItems(mUsers);
            }
        });
    }

    private void loadFollowing() {
        String nextCursor = null;
        if (mPagination != null && mPagination.hasNextCursor()) {
            nextCursor = mPagination.next_cursor;
        }
        APIService.getInstance(this).getService().follows(mUser.id, nextCursor, new ServiceCallback<ServiceResponse<List<User>>>(UserListActivity.this) {
            @Override
            public void success(ServiceResponse<List<User>> usersResponse, Response response) {
                mUsers = usersResponse.data;
                mPagination = usersResponse.pagination;
                mUserAdapter.addItems(mUsers);
            }
        });
    }

    private void loadLikers() {
        String nextCursor = null;
        if (mPagination != null && mPagination.hasNextCursor()) {
            nextCursor = mPagination.next_cursor;
        }
        APIService.getInstance(this).getService().likes(mMedia.id, nextCursor, new ServiceCallback<ServiceResponse<List<User>>>(UserListActivity.this) {
            @Override
            public void success(ServiceResponse<List<User>> usersResponse, Response response) {
                mUsers = usersResponse.data;
                mPagination = usersResponse.pagination;
                mUserAdapter.addItems(mUsers);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up button enabled in initViews, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onShowUserDetailEvent(BaseActivity.ShowUserDetailEvent event){
        showUserDetail(event.user,event.transitionView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the subscription limited to the
        // foreground, and keeps the two calls paired across each resume and pause.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }
}
