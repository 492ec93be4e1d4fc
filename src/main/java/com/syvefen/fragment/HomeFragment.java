/*
 * Keeps the feed list in step with the server in three ways, all ending in onLoadSuccess: a full
 * replace (swipe refresh, or the first fetch when nothing is cached), an append (the scroll
 * listener's next page through callback()), and a background check that fills mPendingItems and
 * only shows them once the user taps the snackbar. onResume shows the "feed_cache" copy, fetches,
 * and starts the two-minute timer; onPause stops it. mPendingItems, mPendingPagination,
 * overlapsExistingData and mSnackBar are the state shared by the check, the snackbar and its
 * action. The scroll listener drives mToolbarVisible, which hides or shows the toolbar, FAB and
 * snackbar together.
 */
package com.syvefen.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvefen.BackPressHandler;
import com.syvefen.MainActivity;
import com.syvefen.activity.CountHolder;
import com.syvefen.adapter.FeedAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.event.MediaEvent;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;
import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.MediaFeedView;
import com.syvefen.util.OnLoadMoreListener;
import com.syvefen.util.Preferences;
import com.syvefen.util.SampleData;
import com.syvefen.util.ThemeUtils;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The home feed, MainActivity's first screen: the user's feed in a FeedAdapter, shown from the
 * "feed_cache" first, with swipe refresh, load more, a "new posts" snackbar from a check every two
 * minutes, and a FAB menu whose items call MainActivity.onChooseMedia (android:onClick in the
 * layout).
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MediaFeedView {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Bundle key for the first visible item position, written in onSaveInstanceState and read in
     * initViews after recreation.
     */
    private static final String LAST_POSITION = "last_position";
    /**
     * Milliseconds, used as both the first delay and the period of CheckNewPostsTask, so the first
     * check runs two minutes after onResume, not at once.
     */
    private static final int FEED_RELOAD_TIME_INTERVAL = 120_000;
    /**
     * Page size for every feed request here; MediumDetailActivity uses it too when it pages the
     * feed from the detail screen.
     */
    public static final int MAX_ITEMS_TO_LOAD = 30;
    private static final int MAX_ITEMS_SNACKBAR = 25; // Labels over 25 should be capped to 25+

    private FloatingActionsMenu mFab;
    private View mFabOverlay;
    /**
     * Created anew in each onResume and cancelled in onPause and in clearSnackbar; a cancelled
     * java.util.Timer cannot schedule again, hence a new one per resume.
     */
    private Timer timer;

    /**
     * Set by onRefresh and cleared when any load ends or fails and again in onResume.
     */
    private boolean mSwipeRefreshing;
    /**
     * Whether toolbar, FAB and snackbar are meant to be shown; flipped by the scroll listener
     * through toggleToolbarVisibility.
     */
    private boolean mToolbarVisible = true;
    /**
     * Pagination of the latest checked page when it does not reach the shown items; it goes into
     * the adapter only when the user taps Show, because the shown list is then replaced by that
     * page.
     */
    private Pagination mPendingPagination;
    /**
     * Result of the last check: true when the fetched page contains the adapter's newest item, so
     * the pending items can go in front of the shown ones without a gap.
     */
    private boolean overlapsExistingData;
    /**
     * Items from the latest check that are newer than anything shown; refilled by hasNewItems on
     * each check and emptied by clearSnackbar.
     */
    private List<Media> mPendingItems = new ArrayList<>();
    /**
     * Medium waiting for the storage permission; downloaded in onRequestPermissionsResult once it
     * is granted.
     */
    private Media mPendingDownload;

    /**
     * Callback for load-more requests only: success goes to onLoadSuccess with both flags false,
     * which is the append path, and failure resets the loading flags so the scroll listener can
     * ask again. Each call makes a new instance.
     */
    final ServiceCallback<ServiceResponse<List<Media>>> callback() {
        return new ServiceCallback<ServiceResponse<List<Media>>>(getActivity()) {

                @Override
                public void success(ServiceResponse<List<Media>> listServiceResponse, Response response) {
                    super.success(listServiceResponse, response);
                    onLoadSuccess(listServiceResponse, false, false);
                }

                @Override
                public void failure(RetrofitError error) {
                    super.failure(error);
                    onLoadFailure();
                }
            };
    }

    private Snackbar mSnackBar;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FeedAdapter mAdapter;
    private FeedScrollListener mEndlessScrollDelegate;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The flags pick the path: fromSwipe replaces list and pagination, indicateInSnackbar compares
     * the page with the shown items and updates the pending state, and neither appends a next
     * page. The getActivity() check drops responses that arrive after the fragment left its
     * activity; a null data field only stops the refresh indicator.
     */
    private void onLoadSuccess(ServiceResponse<List<Media>> listServiceResponse, boolean fromSwipe, boolean indicateInSnackbar) {
        if (getActivity() != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshing = false;

            if (listServiceResponse.data != null) {

                if (fromSwipe) {
                    mAdapter.replaceMedia(listServiceResponse.data);
                    mAdapter.setPagination(listServiceResponse.pagination);
                    mRecyclerView.invalidate();
                } else {
                    if (indicateInSnackbar) {
                        // mergeMedia gets the page and its pagination before the comparison below,
                        // so hasNewItems and overlapsExistingData read the adapter as mergeMedia
                        // left it.
                        mAdapter.mergeMedia(listServiceResponse.data, listServiceResponse.pagination);
                        boolean hasNewItems = hasNewItems(listServiceResponse.data);
                        overlapsExistingData = overlapsExistingData(listServiceResponse.data);

                        // Without overlap the page's pagination belongs to a list that would
                        // replace the shown one, so it is kept for onSnackBarActionClick instead
                        // of being set now; with overlap the adapter keeps the pagination it has.
                        if (!overlapsExistingData) {
                            mPendingPagination = listServiceResponse.pagination;
                        }

                        // A snackbar needs pending items and a pending count that grew: for
                        // example 3 pending before and 5 now updates or shows it, while 5 before
                        // and 5 now leaves it as it is. A snackbar already on screen only gets its
                        // label changed.
                        if (mPendingItems.size() > 0 && !mSwipeRefreshing && hasNewItems) {
                            if (mSnackBar != null && mSnackBar.isShown()) {
                                updateSnackBar();
                            } else {
                                showSnackBar();
                            }
                        } else if (mSwipeRefreshing) {
                            clearSnackbar();
                        }
                    } else {
                        // Append path from load more: any snackbar is dropped first, then the page
                        // goes to the end of the list and its pagination becomes the adapter's.
                        clearSnackbar();
                        mAdapter.addNewMedia(listServiceResponse.data);
                        mAdapter.setPagination(listServiceResponse.pagination);
                    }
                }
            }
        }
    }

    /**
     * Relabels the visible snackbar in place with the current pending count.
     */
    private void updateSnackBar() {
        mSnackBar.setText(createSnackBarLabel(mPendingItems.size()));
    }

    /**
     * Always builds a new snackbar from the current pending count.
     */
    private void showSnackBar() {
        mSnackBar = createSnackBar();
        mSnackBar.show();
        toggleFabState(true);
        // A toolbar hidden by scrolling is brought back along with the FAB, since
        // toggleSnackBarVisibility shows the snackbar only while mToolbarVisible is true.
        if (!mToolbarVisible) toggleToolbarVisibility();
    }

    /**
     * With overlap the pending items simply go in front of the shown list; without it, items
     * between them and the shown ones were never fetched, so the list is replaced by the pending
     * items and takes the pagination stored for that page, letting load more continue from there.
     * Then the list jumps to the top and the snackbar is dropped, which also stops the periodic
     * check until the next onResume.
     */
    private void onSnackBarActionClick() {
        if (!overlapsExistingData) {
            mAdapter.replaceMedia(mPendingItems);
            mAdapter.setPagination(mPendingPagination);
        } else {
            mAdapter.prependMedia(mPendingItems);
        }

        mRecyclerView.scrollToPosition(0);
        clearSnackbar();
        toggleFabState(mToolbarVisible);
    }

    /**
     * Only feeds with the "feed_cache" key are applied. Events arrive only between onStart and
     * onStop, while registered on the bus.
     */
    @Subscribe
    public void onLoadData(CachedFeed feed) {
        // MediumDetailActivity posts its CachedFeed after it loads more pages, so the list behind
        // it also holds those pages; feeds under other keys belong to other lists.
        if (feed.key.equals("feed_cache")) {
            mAdapter.replaceMedia(feed.media);
            mAdapter.setPagination(feed.pagination);
        }
    }

    /**
     * A card's download item posts a MediaEvent. As on the detail screen, the download starts only
     * with the storage permission, else once it is granted.
     */
    @Subscribe
    public void onDownloadMedia(MediaEvent event) {
        // Without the permission the medium is parked in mPendingDownload and the system dialog is
        // shown; the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            AppUtils.downloadMedia(getActivity(), event.media);
        } else {
            mPendingDownload = event.media;
            FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Downloads only when the first result is granted; an empty result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mPendingDownload != null) {
            AppUtils.downloadMedia(getActivity(), mPendingDownload);
        }
    }

    /**
     * Rebuilds mPendingItems from the page: an item counts when its created_time is later than the
     * adapter's newest item and neither list holds it yet. Returns whether the pending count grew
     * since the last check or is now zero, e.g. 2 before and 4 now gives true, 4 and 4 gives
     * false. When getNewestMedia gives null, nothing becomes pending.
     */
    private boolean hasNewItems(List<Media> data) {
        int countOld = mPendingItems.size();
        mPendingItems.clear();

        Media lastItem = mAdapter.getNewestMedia();
        if (lastItem != null) {
            for (Media media : data) {
                if (media.created_time > lastItem.created_time && !mPendingItems.contains(media) && !mAdapter.getMedia().contains(media)) {
                    // If media is new -> current one's created_time is older then new one
                    mPendingItems.add(media);
                }
            }
        }

        return mPendingItems.size() > countOld || mPendingItems.size() == 0;
    }

    private boolean overlapsExistingData(List<Media> newData) {
        Media lastItem = mAdapter.getNewestMedia();
        // Uses List.contains, so it follows Media's equality; a match means the fetched items run
        // on into the shown ones with no gap.
        return newData.contains(lastItem);
    }

    /**
     * Resets both the refresh indicator and the endless listener, so a failed page can be
     * requested again by scrolling.
     */
    private void onLoadFailure() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshing = false;
        mEndlessScrollDelegate.setLoading(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The window background takes the theme's feed colour, set on each view creation.
        getActivity().getWindow().getDecorView().setBackgroundColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.feedBackgroundColor));

        // Back button handling
        ((MainActivity) getActivity()).setBackPressHandler(new BackPressHandler() {

            @Override
            public boolean consumeBackPress() {
                // A back press first collapses an open FAB menu; returning false leaves the press
                // to MainActivity.
                if (mFab != null && mFab.isExpanded()) {
                    mFab.collapse();
                    return true;
                }
                return false;
            }

        });

        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the correct default title
        getActivity().setTitle(R.string.feed);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        initToolbar(view);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_feed_list);
        mRecyclerView.setHasFixedSize(false);

        // Show the refresh indicator below the toolbar
        int abcToolbarHeight = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // The indicator starts 16 dp down and rests at 1.5 toolbar heights, below the toolbar over
        // the list; e.g. a 168 px toolbar gives 252 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, AppUtils.dpToPx(16), (int) (1.5 * abcToolbarHeight));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue);

        int feedColumns = getResources().getInteger(R.integer.feed_columns);

        // The column count comes from resources; more than one column uses a staggered grid whose
        // gap strategy moves items between spans to fill holes.
        if (feedColumns > 1) {
            mLayoutManager = new StaggeredGridLayoutManager(feedColumns, StaggeredGridLayoutManager.VERTICAL) {
            };
            ((StaggeredGridLayoutManager) mLayoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        } else {
            // 300 px of extra layout space beyond the screen makes the linear list lay out items
            // before they scroll in.
            mLayoutManager = new LinearLayoutManager(getActivity()) {

                @Override
                protected int getExtraLayoutSpace(RecyclerView.State state) {
                    // Preload list items
                    return 300;
                }

            };
        }
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The listener calls onLoadMore when it decides to load; a request is made only when the
        // adapter's pagination has a next id, and its answer goes through callback() to the append
        // path.
        mEndlessScrollDelegate = new FeedScrollListener(mLayoutManager, new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load more items
                if (mAdapter.getPagination() != null && mAdapter.getPagination().hasNextId()) {
                    // Pagination has next_max_id -> load more
                    ApiClient.getInstance(getActivity()).getService().feed(MAX_ITEMS_TO_LOAD,
                            mAdapter.getPagination().next_max_id, callback());
                }
            }

        });
        // The same object also locks swipe refresh and hides the toolbar, see FeedScrollListener.
        mRecyclerView.setOnScrollListener(mEndlessScrollDelegate);

        mAdapter = new FeedAdapter(getActivity());

        mRecyclerView.setAdapter(mAdapter);

        initFab(view);

        // Only after recreation, as on rotation: LAST_POSITION holds the first visible position
        // saved in onSaveInstanceState, or 0 when none was saved.
        if (savedInstanceState != null) {
            // Scroll to the last position when orientation changes
            int position = savedInstanceState.getInt(LAST_POSITION, 0);
            mLayoutManager.scrollToPosition(position);
        }
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setToolbarTitle(R.string.feed);
        setupToolbar();

        // Smooth scroll to position 0 when user clicks toolbar title
        TextView toolbarTitleTextView = null;
        try {
            // Toolbar gives no getter for its title view, so the private field is read by
            // reflection; if it is absent or inaccessible, the stack trace is printed and the
            // title stays unclickable.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            toolbarTitleTextView = (TextView) f.get(toolbar);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (toolbarTitleTextView != null) {
            toolbarTitleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // canScrollVertically(-1) is false at the top, so a tap there does nothing.
                    if (mRecyclerView.canScrollVertically(-1)) mRecyclerView.smoothScrollToPosition(0);
                }

            });
        }
    }

    private void initFab(View view) {
        mFab = (FloatingActionsMenu) view.findViewById(R.id.fab);

        FloatingActionButton newPhoto = (FloatingActionButton) mFab.findViewById(R.id.new_photo);
        FloatingActionButton newVideo = (FloatingActionButton) mFab.findViewById(R.id.new_video);
        FloatingActionButton pickPhoto = (FloatingActionButton) mFab.findViewById(R.id.pick_photo);
        FloatingActionButton pickVideo = (FloatingActionButton) mFab.findViewById(R.id.pick_video);
        // On the light theme the white icons are wrapped and tinted with the accent colour; other
        // themes keep them as they are.
        if (Preferences.isLightTheme(getActivity())) {
            int primaryColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent);

            Drawable iconNewPhoto = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_photo_camera_white_24dp));
            Drawable iconNewVideo = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_videocam_white_24dp));
            Drawable iconPickPhoto = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_photo_library_white_24dp));
            Drawable iconPickVideo = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_collection_white_24dp));

            for (Drawable drawable : new Drawable[]{iconNewPhoto, iconNewVideo, iconPickPhoto, iconPickVideo}) {
                DrawableCompat.setTint(drawable, primaryColor);
            }
            newPhoto.setIconDrawable(iconNewPhoto);
            newVideo.setIconDrawable(iconNewVideo);
            pickPhoto.setIconDrawable(iconPickPhoto);
            pickVideo.setIconDrawable(iconPickVideo);
        } else {
            newPhoto.setIcon(R.drawable.ic_photo_camera_white_24dp);
            newVideo.setIcon(R.drawable.ic_videocam_white_24dp);
            pickPhoto.setIcon(R.drawable.ic_photo_library_white_24dp);
            pickVideo.setIcon(R.drawable.ic_video_collection_white_24dp);
        }

        // The overlay dims the screen behind the open menu and collapses it on a tap.
        mFabOverlay = view.findViewById(R.id.fab_overlay);
        mFabOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFab.isExpanded()) {
                    mFab.toggle();
                }
            }

        });

        mFab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                // The overlay turns visible at the start of the fade in and goes GONE only after
                // the fade out ends, so it takes no taps while the menu is collapsed.
                mFabOverlay.animate().alpha(0.85f).setDuration(100).withStartAction(new Runnable() {

                    @Override
                    public void run() {
                        mFabOverlay.setVisibility(View.VISIBLE);
                    }

                });
            }

            @Override
            public void onMenuCollapsed() {
                mFabOverlay.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mFabOverlay.setVisibility(View.GONE);
                    }

                });
            }

        });
    }

    /**
     * Top and bottom padding clear the toolbar height plus the item margin. Full-width cards drop
     * the side margin and get AppUtils.dpToPx(4) more at top and bottom. Called from onResume so a
     * changed setting applies on return.
     */
    private void setRecyclerViewPadding() {
        boolean isFullWidth = Preferences.isFullWidthCards(getActivity());
        // The adapter gets the same full-width setting that decides the padding below.
        mAdapter.setCompact(isFullWidth);
        int abcToolbarHeight = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // E.g. a 168 px toolbar and a 12 px margin give 180 px at top and bottom with 12 px sides;
        // full-width adds dpToPx(4) to the 180 and uses no side padding.
        int topPadding = abcToolbarHeight + getActivity().getResources().getDimensionPixelSize(R.dimen.feed_item_margin);
        int sidePadding;
        if (isFullWidth) {
            sidePadding = 0;
            topPadding = topPadding + AppUtils.dpToPx(4);
        } else {
            sidePadding = getActivity().getResources().getDimensionPixelSize(R.dimen.feed_item_margin);
        }
        mRecyclerView.setPadding(sidePadding, topPadding, sidePadding, topPadding);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for a non-transparent status bar on every resume; whatever subscribes to
        // SetStatusBarTransparencyEvent makes the change.
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(false));
        setRecyclerViewPadding();

        // initData runs on every resume, so each return to the screen reloads the cache and starts
        // a fetch.
        initData();

        // Reset state in case activity is stopped and resumed again
        mSwipeRefreshing = false;

        checkFabAndSnackBarVisibility();

        // The previous Timer was cancelled in onPause, so a fresh one is needed here.
        timer = new Timer();
        timer.schedule(new CheckNewPostsTask(), FEED_RELOAD_TIME_INTERVAL, FEED_RELOAD_TIME_INTERVAL);
    }

    private void checkFabAndSnackBarVisibility() {
        // Acts only with the toolbar visible and a snackbar shown: a shown snackbar with zero
        // height is rebuilt, and the FAB is moved above it again.
        if (mToolbarVisible && mSnackBar != null && mSnackBar.isShown()) {
            int snackBarHeight = mSnackBar.getView().getHeight();

            // Reshow it in case we have redrawn the app and weird states are active
            if (snackBarHeight == 0) {
                showSnackBar();
            }

            // Re-toggle the FAB state
            toggleFabState(mToolbarVisible);
        }
    }

    @Override
    public List<Media> getMediaList() {
        return mAdapter.getMedia();
    }

    private void toggleToolbarVisibility() {
        // The boolean overload below sets mToolbarVisible again to the same value after starting
        // the toolbar animation.
        mToolbarVisible = !mToolbarVisible;

        toggleFab(mToolbarVisible);
        toggleToolbarVisibility(mToolbarVisible);
    }

    private void toggleSnackBarVisibility() {
        // Hiding dismisses but keeps mSnackBar and the pending items; showing again builds a fresh
        // snackbar from the current count.
        if (!mToolbarVisible && mSnackBar != null) {
            hideSnackBar();
        } else if (mToolbarVisible && mSnackBar != null) {
            showSnackBar();
        }
    }

    private void hideSnackBar() {
        mSnackBar.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the periodic check while the screen is paused; purge drops the cancelled task from
        // the timer's queue.
        timer.cancel();
        timer.purge();
        // Videos stop and an open FAB menu closes whenever the screen is paused.
        mAdapter.pauseAllVideos();
        if (mFab != null && mFab.isExpanded()) mFab.collapse();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so feed, download and pager-position events reach the
        // fragment only while it is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onScrollEvent(CountHolder event) {
        // Needed for pre-Lollipop devices for media detail navigation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The count is the page MediumDetailActivity just selected; below Lollipop that screen
            // opens without a shared element transition, so the list is scrolled straight to the
            // item instead.
            mRecyclerView.scrollToPosition(event.getCount());
        }
    }

    /**
     * Does nothing without a snackbar; otherwise it also cancels the timer, so after Show, a swipe
     * refresh or a load more no further checks run until the next onResume.
     */
    private void clearSnackbar() {
        if (mSnackBar != null) {
            // Stop the periodic new posts check
            timer.cancel();
            timer.purge();

            // Then dismiss
            mSnackBar.dismiss();
            mPendingItems.clear();
            mSnackBar = null;
            toggleFabState(mToolbarVisible);
        }
    }

    private void initData() {
        // Cache first, so the list has content while the network call runs; the item count
        // afterwards picks the fetch mode.
        loadCache();

        // Load more data if needed
        if (!isMock()) {
            // With items shown, the fetch takes the snackbar path and leaves the list alone; with
            // none, it replaces like a swipe refresh.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                load(false, true);
            } else {
                load(true, false);
            }
        } else {
            // Use mock data
            mAdapter.replaceMedia(SampleData.getHomeFeed());
        }
    }

    /**
     * Load last loaded items to prefetch some data for faster initial load
     */
    private void loadCache() {
        // The "feed_cache" key matches the one onLoadData accepts.
        CachedFeed cachedFeed = CacheManager.getInstance().load(getActivity(), "feed_cache");
        // Null means nothing is cached under that key yet; the list stays empty and initData then
        // fetches in replace mode.
        if (cachedFeed != null) {
            // We have a cache, load it to adapter as initial data
            mAdapter.setMediaCache(cachedFeed);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call builds its own callback holding the two flags, so every response lands on the path
     * its request asked for. For background checks showError is false, and it goes both to
     * checkNetwork and to the callback.
     */
    private void load(final boolean fromSwipe, final boolean indicateInSnackbar) {
        // Only show connection error when not loading for snackbar
        boolean showError = !indicateInSnackbar;

        if (!checkNetwork(showError)) {
            // Stop refreshing
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshing = false;
        } else {
            // Network OK
            ApiClient.getInstance(getActivity()).getService().feed(MAX_ITEMS_TO_LOAD,
                    new ServiceCallback<ServiceResponse<List<Media>>>(getActivity(), showError) {

                        @Override
                        public void success(ServiceResponse<List<Media>> listServiceResponse, Response response) {
                            super.success(listServiceResponse, response);
                            onLoadSuccess(listServiceResponse, fromSwipe, indicateInSnackbar);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            super.failure(error);
                            onLoadFailure();
                        }

                    });
        }
    }

    /**
     * Check new posts every two minutes
     */
    private class CheckNewPostsTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread every FEED_RELOAD_TIME_INTERVAL ms, for as long as
            // that timer is not cancelled.
            load(false, true);
        }

    }

    @Override
    public void onRefresh() {
        // Mock mode has nothing to refresh, so only the indicator is stopped.
        if (!isMock()) {
            mSwipeRefreshing = true;
            // Pending items are dropped because the replace that follows shows the newest page
            // anyway.
            clearSnackbar();
            load(true, false);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1, whatever its resultCode, runs a snackbar-mode fetch.
        if (requestCode == 1) {
            load(false, true);
        } else if (requestCode == FeedAdapter.requestCode && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("media");
            if (json != null) {
                List<Media> changedMedia = new Gson().fromJson(json, new TypeToken<ArrayList<Media>>() {
                }.getType());
                if (changedMedia != null && mAdapter != null) {
                    mAdapter.updateMedia(changedMedia);
                }
            }
        }
    }

    /**
     * The number stops at MAX_ITEMS_SNACKBAR but the plural form follows the real count: 30 gives
     * "25+" with the form for 30, and 1 gives "1" with the form for 1.
     */
    public String createSnackBarLabel(int mediaCount) {
        String count = String.valueOf(mediaCount);
        if (mediaCount > (MAX_ITEMS_SNACKBAR)) {
            count = String.valueOf(MAX_ITEMS_SNACKBAR) + "+";
        }

        return count + " " + getResources().getQuantityString(R.plurals.new_posts, mediaCount);
    }

    /**
     * Indefinite, so it goes away only through the action or clearSnackbar. Once shown, the FAB
     * is raised by its height.
     */
    public Snackbar createSnackBar() {
        // The Show action calls onSnackBarActionClick, which applies the pending items and then
        // dismisses this snackbar through clearSnackbar.
        Snackbar snackBar = Snackbar.make(mRecyclerView, createSnackBarLabel(mPendingItems.size()),
                Snackbar.LENGTH_INDEFINITE) // Dismiss manually
                .setAction(R.string.show, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSnackBarActionClick();
                    }

                });
        snackBar.addCallback(new Snackbar.Callback() {

            @Override
            public void onShown(Snackbar snackbar) {
                toggleFabState(true);
            }

        });
        ThemeUtils.styleSnackbar(snackBar);

        return snackBar;
    }

    /**
     * Hiding also collapses an open menu, so its items do not stay out while the button is gone.
     */
    private void toggleFab(boolean visible) {
        toggleFabState(visible);
        if (!visible && mFab.isExpanded()) {
            mFab.collapse();
        }
    }

    /**
     * Cancelling first makes the new animation start from wherever the FAB currently is. When
     * visible, it is raised by the snackbar's height.
     */
    private void toggleFabState(boolean visible) {
        mFab.animate().cancel();
        if (visible) {
            int bottomMargin = 0;
            if (mSnackBar != null) {
                // The height is 0 while the snackbar is not laid out yet; e.g. a 144 px snackbar
                // gives translationY -144.
                bottomMargin = mSnackBar.getView().getHeight();
            }

            mFab.animate().translationY(-bottomMargin).alpha(1.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            // Drops the FAB by AppUtils.dpToPx(72) while fading it out.
            mFab.animate().translationY(AppUtils.dpToPx(72)).alpha(0.0f).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Endless loading comes from EndlessScrollListener; this subclass adds refresh locking and
     * toolbar hiding on each scroll event.
     */
    public class FeedScrollListener extends EndlessScrollListener {

        public FeedScrollListener(RecyclerView.LayoutManager layoutManager, OnLoadMoreListener onLoadMoreListener) {
            super(layoutManager, onLoadMoreListener);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Lock SwipeRefreshLayout when top item is not first and vice versa
            int top = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                    0 : recyclerView.getChildAt(0).getTop();
            // Pull to refresh is enabled only while the first child's top is at or below the
            // list's top edge, that is, at the top of the list; an empty list keeps it enabled.
            mSwipeRefreshLayout.setEnabled(top >= 0 ? true : false);

            boolean toolbarVisible;
            int[] positions = new int[2];
            // The linear list fills [first visible, 1], so only the first entry decides; a
            // staggered grid fills one first visible position per span.
            if (mLayoutManager instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                positions[0] = position;
                positions[1] = 1;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                positions = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(positions);
            }

            // Hides when scrolling down and no column still shows its first item; e.g. a linear
            // list with first visible 3 and dy 10 hides, while any upward scroll or item 0 in view
            // shows them again.
            if (dy > 0 && positions[0] > 0 && positions[1] > 0) {
                toolbarVisible = false;
            } else {
                toolbarVisible = true;
            }

            // Hide/show FAB and Snackbar
            if (mToolbarVisible != toolbarVisible) {
                toggleToolbarVisibility();
                toggleSnackBarVisibility();
            }
        }

    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads positions the same way as FeedScrollListener; only the first entry is saved.
        int[] firstVisibleItemPositions = new int[2];

        try {
            if (mLayoutManager instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                firstVisibleItemPositions[0] = position;
                firstVisibleItemPositions[1] = 1;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                firstVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager)
                        .findFirstVisibleItemPositions(firstVisibleItemPositions);
            }

            outState.putInt(LAST_POSITION, firstVisibleItemPositions[0]);
        } catch (NullPointerException e) {
            // A NullPointerException here is only logged and no position is saved, so initViews
            // falls back to 0.
            Log.d(TAG, "OnSaveInstanceState: " + e.getMessage());
        }
    }

    private void toggleToolbarVisibility(boolean toolbarVisible) {
        if (toolbarVisible) {
            toolbar.animate().translationY(0.0f)
                    .alpha(1.0f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            // Moving up by getBottom puts the toolbar's bottom edge at the top, fully out of
            // sight.
            toolbar.animate().translationY(-toolbar.getBottom())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
        mToolbarVisible = toolbarVisible;
    }

}
