/*
 * Contract for a screen exposing its RecyclerView and media list.
 */
package com.syvefen.util;

import android.support.v7.widget.RecyclerView;

import com.syvefen.model.Media;

import java.util.List;

public interface MediaFeedView {
	RecyclerView getRecyclerView();
	List<Media> getMediaList();
}
