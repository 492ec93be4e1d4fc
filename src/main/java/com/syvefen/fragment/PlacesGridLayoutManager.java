/*
 * Grid layout for the places list. It asks RecyclerView to lay out 300 extra pixels beyond the
 * visible area, so nearby rows are ready before they scroll into view.
 */
package com.syvefen.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

class PlacesGridLayoutManager extends GridLayoutManager {

    final NearbyPlacesFragment fragment;

    PlacesGridLayoutManager(NearbyPlacesFragment fragment, Context context, int spanCount) {
        super(context, spanCount);
        this.fragment = fragment;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 300;
    }
}
