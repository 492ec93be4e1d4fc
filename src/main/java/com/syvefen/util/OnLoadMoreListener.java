/*
 * Callback that EndlessScrollListener fires when scrolling nears the loaded end.
 */
package com.syvefen.util;

public interface OnLoadMoreListener {
	void onLoadMore();
}
