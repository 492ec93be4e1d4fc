/*
 * Fills the inherited photo grid with the user's liked media. Paging uses next_max_like_id from
 * the last pagination; results from the API and from the cache under likes_grid_cache both go
 * through setPagination then showMedia. Bus events, including scroll requests, are received only
 * between onStart and onStop.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.activity.CountHolder;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.cache.CachedFeed;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LikesFragment extends PhotoGridFragment {

  public static LikesFragment newInstance() {
    return new LikesFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setToolbarTitle(R.string.likes);
    setupToolbar();
    // This key must match the one tested in onLoadData, or cached likes would never be shown.
    adapter.cache.key = "likes_grid_cache";
    return view;
  }

  @Override
  public void loadFeed() {
    super.loadFeed();
    // An empty maxId asks for the first page; it is replaced only when the current pagination has
    // a next like id.
    String maxId = "";
    if (adapter.getPagination() != null && adapter.getPagination().hasNextLikeId()) {
      maxId = adapter.getPagination().next_max_like_id;
    }
    ApiClient.getInstance(getActivity()).getService()
        .liked(maxId, new ServiceCallback<ServiceResponse<List<Media>>>(getActivity()) {
          @Override
          public void success(ServiceResponse<List<Media>> listServiceResponse, Response response) {
            adapter.setPagination(listServiceResponse.pagination);
            showMedia(listServiceResponse.data);
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            super.failure(retrofitError);
            // After the base callback's own failure handling, showMedia still runs, with null.
            showMedia(null);
          }
        });
  }

  @Override
  public void onStart() {
    super.onStart();
    BusProvider.getBus().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    BusProvider.getBus().unregister(this);
  }

  @Subscribe
  public void onLoadData(CachedFeed event) {
    // CachedFeed events for any other key are ignored.
    if (event.key.equals("likes_grid_cache")) {
      adapter.setPagination(event.pagination);
      showMedia(event.media);
    }
  }

  @Subscribe
  public void onScrollEvent(CountHolder event) {
    // The target is three positions past the count: a count of 10 scrolls to position 13.
    recyclerView.scrollToPosition(event.getCount() + 3);
  }
}
