package com.syvefen.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.syvefen.model.Pagination;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Determines whether to call listener or not
 */
public class RecyclerEndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RecyclerView.LayoutManager mLayoutManager;

    // Current scroll speed in items per second
    private double mSpeed;
    private int mPreviousFirstVisibleItem = 0;
    private long mPreviousEventTime = 0, mCurrTime = 0;
    private long mTimeToScrollOneElement = 0;

    /**
     * Only StaggeredGridLayoutManager and LinearLayoutManager are handled. With any other manager,
     * firstVisibleItem stays 0.
     */
    public RecyclerEndlessScrollListener(RecyclerView.LayoutManager layoutManager, OnLoadMoreListener listener) {
        mLayoutManager = layoutManager;
        mOnLoadMoreListener = listener;
    }

    /**
     * Runs on scroll state changes, not on every scroll offset, so speed and the load check update
     * only at those moments.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        super.onScrollStateChanged(recyclerView, newState);
        int visibleItemCount = mLayoutManager.getChildCount(); // Number of visible items
        int totalItemCount = mLayoutManager.getItemCount(); // Number of elements
        int firstVisibleItem = 0;

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {

            // Passing null lets the manager allocate one entry per span. The minimum is the
            // topmost position across all columns.
            int[] firstVisibleItems = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);
            List<Integer> firstVisibleItemList = Arrays.asList(ArrayUtils.toObject(firstVisibleItems));
            firstVisibleItem = Collections.min(firstVisibleItemList);

        } else if (mLayoutManager instanceof LinearLayoutManager) {

            firstVisibleItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        }

        // Speed treats the time since the last change as the time for one item, even if several
        // items passed. Example: 250 ms gives 4 items per second. The first sample is measured
        // from time 0, so it is near zero. A zero interval gives Infinity, because the division is
        // in double.
        if (mPreviousFirstVisibleItem != firstVisibleItem) {
            mCurrTime = System.currentTimeMillis();
            mTimeToScrollOneElement = mCurrTime - mPreviousEventTime;
            mSpeed = ((double) 1 / mTimeToScrollOneElement) * 1000; // Items per second
            mPreviousFirstVisibleItem = firstVisibleItem;
            mPreviousEventTime = mCurrTime;
        }

        // loading clears only when the item count grows past the last recorded total. If a load
        // adds nothing, it stays set until setLoading(false).
        if (loading) {

            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: total 40, visible 6, first 30 gives 34 <= 35, so a load starts.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

            // End has been reached. Call the listener
            loading = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * When scroll state changes, this will be called
     *
     * @param pagination Pagination data; with {@code null} no more data is loaded
     * @return {@code true} if more data can be loaded
     */
    @Deprecated
    public boolean onScrollStateChanged(Pagination pagination) {

        int visibleItemCount = mLayoutManager.getChildCount(); // Number of visible items
        int totalItemCount = mLayoutManager.getItemCount(); // Number of elements
        int firstVisibleItem = 0;

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {

            int[] firstVisibleItems = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);
            List<Integer> firstVisibleItemList = Arrays.asList(ArrayUtils.toObject(firstVisibleItems));
            firstVisibleItem = Collections.min(firstVisibleItemList);

        } else if (mLayoutManager instanceof LinearLayoutManager) {

            firstVisibleItem = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        }

        if (mPreviousFirstVisibleItem != firstVisibleItem) {
            mCurrTime = System.currentTimeMillis();
            mTimeToScrollOneElement = mCurrTime - mPreviousEventTime;
            mSpeed = ((double) 1 / mTimeToScrollOneElement) * 1000; // Items per second
            mPreviousFirstVisibleItem = firstVisibleItem;
            mPreviousEventTime = mCurrTime;
        }

        if (loading) {

            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                && pagination != null && pagination.hasNextId()) {

            // End has been reached. Call the listener
            loading = true;
            return true;
        }

        return false;
    }

    /**
     * Sets whether a load is in progress
     *
     * @param loading {@code true} while waiting for data
     */
    public void setLoading(boolean loading) {
        // Call with false after a failed or empty load, or no further load will trigger.
        this.loading = loading;
    }

    /**
     * Current scroll speed in items per second
     */
    public double getSpeed() {
        return mSpeed;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
