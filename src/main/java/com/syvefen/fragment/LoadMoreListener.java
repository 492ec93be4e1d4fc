/*
 * Called by the endless scroll listener when the grid nears its end. It asks for the next page
 * only when cached pagination exists and reports a next id, so loading stops after the last page.
 */
package com.syvefen.fragment;

import com.syvefen.util.OnLoadMoreListener;

class LoadMoreListener implements OnLoadMoreListener {

    final UserProfileFragment fragment;

    LoadMoreListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (fragment.mediaAdapter.cache.pagination != null && fragment.mediaAdapter.cache.pagination.hasNextId()) {
            fragment.loadMedia();
        }
    }
}
