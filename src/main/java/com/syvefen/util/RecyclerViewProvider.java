package com.syvefen.util;

import android.support.v7.widget.RecyclerView;

import com.syvefen.model.Media;

import java.util.List;

/**
 * Provide a collection and recycler view, allow other components to use these
 */
public interface RecyclerViewProvider {
    /**
     * Lets other components reach the media list and its view.
     */
    List<Media> getItems();

    RecyclerView getRecyclerView();
}
