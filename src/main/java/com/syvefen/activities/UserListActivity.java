/*
 * Shows a paged list of either the followers or the followed users of the user passed in the
 * intent, chosen by the mode extra. onCreate checks both extras, binds the list and loads the
 * first page; later pages are requested from a scroll listener when the end of the list comes
 * near. Each request sends the cursor from the last response's pagination, and each page is
 * appended to the adapter. The loading flag and the previous item total stop the same page from
 * being requested twice.
 */
package com.syvefen.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.syvefen.R;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

import retrofit.client.Response;

/**
 * Displays a {@link RecyclerView} containing the follower or following users of a user.
 */
public class UserListActivity extends BaseActivity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_USER = "user";

    /**
     * Values for EXTRA_MODE; with any other value, load sends no request.
     */
    public static final int MODE_FOLLOWERS = 1;
    public static final int MODE_FOLLOWING = 2;

    private RecyclerView mRecyclerView;
    private CircularProgressBar mProgressIndicator;
    private LinearLayoutManager mLayoutManager;

    // state for endless scrolling
    private int previousTotal = 0;
    /**
     * True while a page is awaited; it starts true, so the first page must arrive before paging
     * can begin.
     */
    private boolean loading = true;
    /**
     * How many items may remain past the visible ones before the next page is requested.
     */
    private int visibleThreshold = 5;

    private UserAdapter mUserAdapter;
    private List<User> mUsers;
    /**
     * Pagination of the latest response; it is null until the first page arrives, and its next
     * cursor goes with the next request.
     */
    private Pagination mPagination;

    private int mode;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        if (!getIntent().hasExtra(EXTRA_USER)) {
            throw new IllegalArgumentException("StringExtra user is missing");
        }

        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER), User.class);

        if (!getIntent().hasExtra(EXTRA_MODE)) {
            throw new IllegalArgumentException("IntExtra mode is missing");
        }

        mode = getIntent().getIntExtra(EXTRA_MODE, 0);

        initViews();
        load();
        initListener();
    }

    private void initListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging goes on only while the last response offered a next cursor.
                if (needToReload() && mPagination != null && mPagination.hasNextCursor()) {
                    load();
                }
            }
        });
    }

    private boolean needToReload() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        // Clears the flag only once the item total has grown past the recorded total, which is
        // when the awaited page has been appended.
        if (loading) {
            if ((totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Worked case: after a first page of 20 items, previousTotal is 20; with 7 rows visible
        // from position 8, 20 - 7 = 13 <= 8 + 5 = 13, so it returns true and keeps loading set
        // until the total passes 20.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                && mPagination.hasNextCursor()) {
            loading = true;
            return true;
        }

        return false;
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        mProgressIndicator = (CircularProgressBar) findViewById(R.id.user_list_progress);
        // Lays out 300 extra pixels beyond the visible area, so rows just off screen are ready
        // before they scroll in.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        mUserAdapter = new UserAdapter(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mUserAdapter);
    }


    /**
     * Sets the title and fetches the next page for the current mode; it runs for the first page
     * and again for each later one.
     */
    private void load() {
        switch (mode) {
            case MODE_FOLLOWERS:
                setTitle(getString(R.string.follower));
                loadFollowers();
                break;
            case MODE_FOLLOWING:
                setTitle(getString(R.string.following));
                loadFollowing();
                break;
        }
    }

    private void loadFollowers() {
        mProgressIndicator.setVisibility(View.VISIBLE);

        // A null cursor asks for the first page.
        String nextCursor = null;
        if (mPagination != null && mPagination.hasNextCursor()) {
            nextCursor = mPagination.next_cursor;
        }

        APIService.getInstance(this).getService().followers(mUser.id, nextCursor, new ServiceCallback<ServiceResponse<List<User>>>(UserListActivity.this) {
            @Override
            public void success(ServiceResponse<List<User>> usersResponse, Response response) {
                // mUsers holds only the latest page, while the adapter keeps every page appended
                // so far.
                mUsers = usersResponse.data;
                mPagination = usersResponse.pagination;
                mUserAdapter.addItems(mUsers);
                mProgressIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void loadFollowing() {
        mProgressIndicator.setVisibility(View.VISIBLE);

        String nextCursor = null;
        if (mPagination != null && mPagination.hasNextCursor()) {
            nextCursor = mPagination.next_cursor;
        }

        // Same flow as loadFollowers, but for the users this user follows.
        APIService.getInstance(this).getService().follows(mUser.id, nextCursor, new ServiceCallback<ServiceResponse<List<User>>>(UserListActivity.this) {
            @Override
            public void success(ServiceResponse<List<User>> usersResponse, Response response) {
                mUsers = usersResponse.data;
                mPagination = usersResponse.pagination;
                mUserAdapter.addItems(mUsers);
                mProgressIndicator.setVisibility(View.GONE);
            }
        });
    }
}
