/*
 * Grid screen for the popular feed. It reuses PhotoGridFragment's views, sets the toolbar title,
 * calls setupToolbar and gives the adapter's cache the key "whatshot_grid_cache". It fetches the
 * popular feed through ApiClient. Between onStart and onStop it listens on the bus and scrolls the
 * grid on each CountHolder event.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.activity.CountHolder;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WhatsHotFragment extends PhotoGridFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setToolbarTitle(R.string.whats_hot);
        setupToolbar();
        // This key is assigned after super.onCreateView has already started the first loadFeed.
        adapter.cache.key = "whatshot_grid_cache";
        return rootView;
    }

    @Override
    protected void loadFeed() {
        super.loadFeed();
        ApiClient.getInstance(getActivity()).getService().popular(new ServiceCallback<ServiceResponse<List<Media>>>(getActivity()) {
            @Override
            public void success(ServiceResponse<List<Media>> result, Response response) {
                handleSuccess(result, response);
            }
            public void handleSuccess(ServiceResponse<List<Media>> result, Response response) {
                showMedia(result.data);
            }
            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                // A failure passes null to showMedia, which only hides the loading view and leaves
                // the grid and empty view as they were.
                showMedia(null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so CountHolder events arrive only while the
        // fragment is started.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onScrollEvent(CountHolder event) {
        // For example, a count of 5 scrolls to position 8.
        recyclerView.scrollToPosition(event.getCount() + 3);
    }
}
