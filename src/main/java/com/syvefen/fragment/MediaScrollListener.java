/*
 * Scroll listener on the media grid. It keeps the endless loading of its parent, which calls the
 * given OnLoadMoreListener, and after every scroll step reruns the fragment's parallax so the
 * header, avatar and username track the grid.
 */
package com.syvefen.fragment;

import android.support.v7.widget.RecyclerView;

import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.OnLoadMoreListener;

class MediaScrollListener extends EndlessScrollListener {

    final UserProfileFragment fragment;

    MediaScrollListener(UserProfileFragment fragment, RecyclerView.LayoutManager layoutManager, OnLoadMoreListener listener) {
        super(layoutManager, listener);
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        fragment.updateParallax();
    }
}
