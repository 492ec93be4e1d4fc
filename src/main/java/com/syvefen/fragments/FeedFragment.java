/*
 * Shows a scrolling feed of media, first from JSON cached on the device and then from the network,
 * and appends older pages as the user scrolls. onCreateView runs initViews before initData because
 * loading needs the adapter, handler and scroll delegate to exist. Every successful load goes
 * through onLoadSuccess, which writes the adapter's full list and the latest pagination back to
 * the cache. Comment animations are driven by ScrollManager visibility callbacks and a delayed
 * check; they are cancelled on pause or fast scroll. Between onCreate and onDestroy the fragment
 * is registered on the event bus so that edits made on the detail screen reach the adapter.
 */
package com.syvefen.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvefen.R;
import com.syvefen.activities.MediumDetailActivity;
import com.syvefen.adapter.FeedItemAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.syvefen.util.Cache;
import com.syvefen.util.CommentAnimator;
import com.syvefen.util.ScrollManager;
import com.syvefen.util.Store;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = FeedFragment.class.getSimpleName();
	private static final int CHANGE_COMMENT_INITIAL_WAIT_IN_MILLSECONDS = 2000;
	private static final int MAX_ITEMS_TO_LOAD = 30;
	public static final int SPAN_COUNT = 3;
	public static final String CACHE_PAGINATION = "pagination";
	public static final String CACHE_FEED = "feed";

	private Pagination pagination;
    private CommentAnimator mCommentAnimator;
    private FeedItemAdapter mAdapter;
    private ScrollManager mEndlessScrollDelegate;
	private RecyclerView.LayoutManager mLayoutManager;
    private Handler mHandler;

	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private View mRoot;

	public static FeedFragment newInstance() {
		return new FeedFragment();
	}

	/**
	 * Builds a new callback for each next-page request; it passes initialLoad false, so results
	 * are appended to what the adapter already holds.
	 */
	final ServiceCallback<ServiceResponse<List<Media>>> callback() {
		return new ServiceCallback<ServiceResponse<List<Media>>>(
			getActivity()) {
		@Override
		public void success(ServiceResponse<List<Media>> listServiceResponse,
				Response response) {
			super.success(listServiceResponse, response);
            onLoadSuccess(listServiceResponse, false);
		}

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			onLoadFailure(error);
		}

	};
	}

	/**
	 * With initialLoad true the adapter's items are replaced, as on first load or pull-to-refresh;
	 * with false they are appended. The work is skipped while the fragment has no activity, but
	 * the swipe indicator is still stopped.
	 */
	private void onLoadSuccess(ServiceResponse<List<Media>> listServiceResponse, boolean initialLoad) {
		if (getActivity() != null) {
			setRefreshing(false);
            if(listServiceResponse.data!=null) {
                if(initialLoad) {
                    mAdapter.setItems(listServiceResponse.data);
                } else {
                    mAdapter.addItems(listServiceResponse.data);
                }
				// Cache entire data
				Cache.save(getActivity(), CACHE_FEED, new Gson().toJson(mAdapter.getAll()));

				triggerCommentAnimation();
			}

			// Pagination is replaced even when data is null, so the next page request uses
			// whatever cursor this response returned.
			pagination = listServiceResponse.pagination;
			// Cache entire data
			Cache.save(getActivity(), CACHE_PAGINATION, new Gson().toJson(pagination));
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Stops both refresh indicators and the delegate's loading state before error handling, so any
	 * error, including ones that show nothing, leaves the screen idle.
	 */
	private void onLoadFailure(RetrofitError error) {
		setRefreshing(false);
		mSwipeRefreshLayout.setRefreshing(false);
		mEndlessScrollDelegate.setLoading(false);

		// Errors carrying an HTTP response are read as a ServiceResponse. An expired or invalid
		// OAuth token clears the stored access token instead of showing a toast. Errors without a
		// response only show a toast when they are network failures.
		if (error.getResponse() != null) {
			ServiceResponse errorResponse = (ServiceResponse) error.getBodyAs(ServiceResponse.class);
			if (errorResponse != null && errorResponse.meta != null) {
				if ("OAuthAccessTokenException".equals(errorResponse.meta.error_type) ) {
					Store.setAccessToken(getActivity(), null);
				} else {
					showApiErrorToast(errorResponse.meta.error_message);
				}
			}
		} else if (error.getKind() == RetrofitError.Kind.NETWORK) {
			showNoInternetConnectionToast();
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.fragment_feed, container, false);
        initViews(mRoot);
        initData();
		return mRoot;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.feed);
    }

	private void initViews(final View view) {

        mHandler = new Handler();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this); // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_feed_list);
        // The column count comes from resources, so the layout can differ by screen configuration;
        // 2 or more columns gives a staggered grid and 1 gives a vertical list.
        final int columns = getResources().getInteger(R.integer.feed_columns);
        if(columns > 1) {

            // GAP_HANDLING_NONE keeps the grid from moving items between spans to fill gaps after
            // scrolling.
            mLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL) {
            };
            ((StaggeredGridLayoutManager)mLayoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        } else {
            // The extra layout space of 300 pixels lays out rows just beyond the visible area.
            mLayoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    return 300;
                }
            };
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mCommentAnimator = new CommentAnimator(getActivity(), mHandler);

        // The delegate reports when a position becomes visible or hidden and when the user flings
        // fast; these calls add, remove or cancel comment animations.
        mEndlessScrollDelegate = new ScrollManager(mLayoutManager, new ScrollManager.AnimationSrollListener() {
            @Override
            public void onNewVisible(int pos) {
                Media media = mAdapter.getItemAtPosition(pos);
                View v = mLayoutManager.findViewByPosition(pos);
                // Only items whose view is currently laid out and that have more than one comment
                // get an animation.
                if (v != null && media.comments.data.size() > 1) { // animate at least two comments
                    mCommentAnimator.addAnimation(v, media, pos);
                }
            }

            @Override
            public void onNotVisible(int pos) {
                mCommentAnimator.removeAnimation(pos);
            }

            @Override
            public void onFastSroll() {
                // Remove all upcoming animations
                mCommentAnimator.removeAllCallbacks();
            }
        });

		mAdapter = new FeedItemAdapter(getActivity());
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the delegate asks for more, the next page starts at pagination.next_max_id.
				// The result is appended through callback().
				if(mEndlessScrollDelegate.onScrollStateChanged(pagination)) {
					APIService.getInstance(getActivity()).getService().feed(MAX_ITEMS_TO_LOAD, pagination.next_max_id, callback());
				}
                // Runs after the paging check on every scroll-state change, so animations are
                // re-evaluated whenever scrolling starts or stops.
                mEndlessScrollDelegate.checkScrollStateAndAnimateComments(newState);
			}
		});
	}


    /**
     * Waits two seconds so that newly loaded or restored items are laid out, then lets the
     * delegate pick visible items using the list's current scroll state. Called after cached data
     * is restored, after each successful load and on each resume.
     */
    public void triggerCommentAnimation() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEndlessScrollDelegate.checkScrollStateAndAnimateComments(mRecyclerView.getScrollState());
            }
        }, CHANGE_COMMENT_INITIAL_WAIT_IN_MILLSECONDS);
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerCommentAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop animation
        mCommentAnimator.removeAllCallbacks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMediaChangedEvent is delivered for
        // the fragment's whole lifetime, including while its view is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    private void initData() {

		String feed_data = Cache.load(getActivity(), CACHE_FEED);
		String pag_data = Cache.load(getActivity(), CACHE_PAGINATION);

		// Cached items are added before any network call, so the feed shows immediately. The first
		// network success then replaces them through setItems.
		if( feed_data != null) {

			Type type = new TypeToken<List<Media>>(){}.getType();
			List<Media > media = new Gson().fromJson(feed_data, type);
			mAdapter.addItems(media);
		}

		if( pag_data != null ) {
			// A restored pagination lets scroll paging continue from the cached page before the
			// first network response arrives.
			pagination = new Gson().fromJson(pag_data, Pagination.class);
		}

		// triggers comment animations of the visible items
		triggerCommentAnimation();

		// loads new media. We don't care if "feed" is null or not
		load();
	}

    /**
     * When offline, only the swipe indicator is stopped and no request is made. When online, the
     * first page is requested without a max id, and its success replaces the adapter contents.
     */
    private void load() {
        if (!isOnline()) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
			setRefreshing(true);
            APIService.getInstance(getActivity()).getService().feed(MAX_ITEMS_TO_LOAD, new ServiceCallback<ServiceResponse<List<Media>>>(
                    getActivity()) {
                @Override
                public void success(ServiceResponse<List<Media>> listServiceResponse,
                                    Response response) {
                    super.success(listServiceResponse, response);
                    onLoadSuccess(listServiceResponse, true);
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                    onLoadFailure(error);
                }

            });
        }
    }

	/**
	 * Otto calls this when the detail activity posts a change; the adapter swaps in the updated
	 * medium.
	 */
	@Subscribe
	public void onMediaChangedEvent(MediumDetailActivity.MediaChangedEvent event) {
		mAdapter.updateMedium(event.media);
	}

	/**
	 * Pull-to-refresh reloads the first page, which replaces the current items instead of
	 * appending.
	 */
	@Override
	public void onRefresh() {
		load();
	}
}
