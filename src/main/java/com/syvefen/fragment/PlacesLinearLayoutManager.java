/*
 * Single-column layout for the places list. It asks RecyclerView to lay out 300 extra pixels
 * beyond the visible area, so nearby rows are ready before scrolling.
 */
package com.syvefen.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class PlacesLinearLayoutManager extends LinearLayoutManager {

    final NearbyPlacesFragment fragment;

    PlacesLinearLayoutManager(NearbyPlacesFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 300;
    }
}
