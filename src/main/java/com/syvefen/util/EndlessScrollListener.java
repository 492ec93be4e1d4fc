package com.syvefen.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * Calls onLoadMore when the items left past the first visible position fall within
 * visibleThreshold. It checks only on scroll state changes, not on every scroll offset.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private long currentTime;
	private long timeDelta;
	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
	private int firstVisibleItem = 0;
	private long lastScrollTime = 0;
	private double scrollSpeed = 0;
	private OnLoadMoreListener listener;
	private RecyclerView.LayoutManager layoutManager;

	public EndlessScrollListener(RecyclerView.LayoutManager parentLayoutManager, OnLoadMoreListener listener) {
		layoutManager = parentLayoutManager;
		this.listener = listener;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		int visibleItemCount = layoutManager.getChildCount();
		int totalItemCount = layoutManager.getItemCount();
		int firstVisibleItemCurrent = 0;
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			int[] firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
			// Staggered grids report one position per span. The smallest is used so the check
			// follows the column furthest back.
			firstVisibleItemCurrent = Collections.min(Arrays.asList(ArrayUtils.toObject(firstVisibleItems)));
		} else if (layoutManager instanceof LinearLayoutManager) {
			firstVisibleItemCurrent = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		}
		if (firstVisibleItem != firstVisibleItemCurrent) {
			// compute the changes of the view
			currentTime = System.currentTimeMillis();
			timeDelta = currentTime - lastScrollTime;
			// Position changes per second; for example timeDelta 250 ms gives 4.0. The first
			// change is measured from lastScrollTime 0.
			scrollSpeed = 1d/timeDelta * 1000;
			firstVisibleItem = firstVisibleItemCurrent;
			lastScrollTime = currentTime;
		}
		if (loading) {
			// A grown item count marks the previous load as finished and re-arms the trigger.
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// For example 20 total, 6 visible, first 9: 14 <= 14, so it loads.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// End has been reached
			loading = true;
			listener.onLoadMore();
		}
	}

	/**
	 * true blocks triggers until the item count grows; false re-arms them at once.
	 */
	public void setLoading(boolean loadingEnabled) {
		loading = loadingEnabled;
	}
}
