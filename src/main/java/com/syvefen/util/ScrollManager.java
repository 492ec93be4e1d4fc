/*
 * Tracks which adapter positions a RecyclerView shows, and decides when the next page should be
 * requested. checkScrollStateAndAnimateComments compares the current visible span with the one
 * stored at the last idle state. While settling, a span that does not overlap it triggers
 * onFastSroll. At idle, it reports positions entering or leaving view and stores the new span.
 * onScrollStateChanged uses loading and previousTotal so that each page is requested once. For
 * staggered grids, the per-span positions are reduced to the smallest first and the largest last.
 */
package com.syvefen.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.syvefen.model.Pagination;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ScrollManager {
    /**
     * The -1 values mean no span has been recorded yet. They are updated only when scrolling
     * becomes idle.
     */
    private int previousTotal = 0, mFirstVisibleIndex = -1, mLastVisibleIndex = -1;
    /**
     * Starts true, so no page is requested until the item count first rises above zero.
     */
    private boolean loading = true;
    /**
     * A load is triggered once the first visible position comes within this many items of the last
     * unseen ones.
     */
    private int visibleThreshold = 5;
    private RecyclerView.LayoutManager mLayoutManager;
    private AnimationSrollListener mListener;

    public ScrollManager(RecyclerView.LayoutManager layoutManager, AnimationSrollListener listener ) {
        mLayoutManager = layoutManager;
        mListener = listener;
    }

    public void checkScrollStateAndAnimateComments(int newState){
        if(mLayoutManager != null) {
            int newFirstIdx = 0;
            int newLastIdx = 0;

            if(mLayoutManager instanceof StaggeredGridLayoutManager){
                // Passing null makes the manager allocate a new array with one entry per span.
                int[] newFirstIndices = ((StaggeredGridLayoutManager)mLayoutManager).findFirstVisibleItemPositions(null);
                int[] newLastIndices = ((StaggeredGridLayoutManager)mLayoutManager).findLastVisibleItemPositions(null);
                List<Integer> newFirstList = Arrays.asList(ArrayUtils.toObject(newFirstIndices));
                newFirstIdx = Collections.min(newFirstList);
                List<Integer> newLastList = Arrays.asList(ArrayUtils.toObject(newLastIndices));
                newLastIdx = Collections.max(newLastList);
            } else if(mLayoutManager instanceof LinearLayoutManager){
                newFirstIdx = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
                newLastIdx = ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition();
            }

            Range<Integer> lastVisibleItems = new Range<>(mFirstVisibleIndex, mLastVisibleIndex);
            Range<Integer> newVisibleItems = new Range<>(newFirstIdx, newLastIdx);
            if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                // Visible range jumped past the previous one: report a fast scroll
                if(!newVisibleItems.overlaps(lastVisibleItems)) {
                    mListener.onFastSroll();
                }
            } else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                // The start is clamped to 0 so the initial -1 is not visited. With a previous span
                // 3..7 and a new one 5..10, the loop visits 3 through 10.
                int min = Math.min(Math.max(0, mFirstVisibleIndex), newFirstIdx);
                int max = Math.max(mLastVisibleIndex, newLastIdx);
                for(int i = min; i <= max; i++){
                    if(!lastVisibleItems.contains(i) && newVisibleItems.contains(i)){
                        mListener.onNewVisible(i);
                    } else if(lastVisibleItems.contains(i) && !newVisibleItems.contains(i)){
                        mListener.onNotVisible(i);
                    }
                }
                mFirstVisibleIndex = newFirstIdx;
                mLastVisibleIndex = newLastIdx;
            }

        }
    }

    public boolean onScrollStateChanged(Pagination pagination){
        // This counts the child views currently laid out, not the adapter items.
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = 0;

        if(mLayoutManager instanceof StaggeredGridLayoutManager){
            int[] firstVisibleItems = ((StaggeredGridLayoutManager)mLayoutManager).findFirstVisibleItemPositions(null);
            List<Integer> firstVisibleList = Arrays.asList(ArrayUtils.toObject(firstVisibleItems));
            firstVisibleItem = Collections.min(firstVisibleList);
        } else if(mLayoutManager instanceof LinearLayoutManager){
            firstVisibleItem = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
        }

        if (loading) {
            // The flag is cleared only when the item count grows past the count recorded last
            // time, that is, after new items have arrived.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 40 items, 6 children and first visible 30 give 34 <= 35, so a load is requested
        // if another page exists. Setting loading then blocks repeats until the count grows.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            if(pagination.hasNextPage()) {
                loading = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the caller set the flag directly. Setting it to false allows a request again without
     * waiting for the item count to grow.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public interface AnimationSrollListener {
        void onFastSroll();
        void onNewVisible(int newVisibleItem);
        void onNotVisible(int notVisibleItem);
    }
}
