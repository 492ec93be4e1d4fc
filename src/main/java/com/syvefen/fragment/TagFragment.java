/*
 * Shows a photo grid of media for one hashtag, on top of PhotoGridFragment, which provides the
 * adapter, grid, toolbar and showMedia. The tag arrives as a Gson JSON argument and is parsed
 * before the parent builds the view, then used to tag the adapter's cache. loadFeed requests the
 * tag's next page using the adapter's pagination cursor. Cached feeds from the event bus are
 * accepted only while the fragment is started and their key matches.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.syvefen.activity.CountHolder;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.cache.CachedFeed;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagFragment extends PhotoGridFragment {
    private Tag tag;

    /**
     * The tag is stored as a Gson JSON string; parseArguments reads it back.
     */
    public static TagFragment newInstance(Tag tag) {
        final TagFragment f = new TagFragment();

        final Bundle args = new Bundle();
        args.putString("tag", new Gson().toJson(tag));
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsed first so tag is set before this method, onActivityCreated and loadFeed read it.
        parseArguments();

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The cache key must match the string checked in onLoadData.
        adapter.cache.key = "tag_grid_cache";
        adapter.cache.tag = tag.name;

        // The parent's toolbar is hidden; the tag is shown in the activity title instead.
        toolbar.setVisibility(View.GONE);

        return root;
    }

    private void parseArguments() {
        tag = new Gson().fromJson(getArguments().getString("tag"), Tag.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tag named "sunset" gives the title "#sunset".
        getActivity().setTitle("#" + tag.name);
    }

    @Override
    public void loadFeed() {
        // The parent's loadFeed runs before the request is sent.
        super.loadFeed();
        String nextId = "";
        // An empty id requests the first page; otherwise the last response's next_max_id is the
        // cursor.
        if (adapter.getPagination() != null && adapter.getPagination().hasNextId()) {
            nextId = adapter.getPagination().next_max_id;
        }
        ApiClient.getInstance(getActivity()).getService().tags(tag.name, nextId, new ServiceCallback<ServiceResponse<List<Media>>>(getActivity()) {
            @Override
            public void success(ServiceResponse<List<Media>> serviceResponse, Response response) {
                handleResponse(serviceResponse, response);
            }

            public void handleResponse(ServiceResponse<List<Media>> serviceResponse, Response response) {
                // Responses that arrive after the fragment is detached are dropped.
                if (getActivity() == null) return;
                adapter.setPagination(serviceResponse.pagination);
                showMedia(serviceResponse.data);
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                // The callback's own failure handling runs first, then showMedia(null) leaves the
                // list as it was.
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
    public void onLoadData(CachedFeed feed) {
        if (feed.key.equals("tag_grid_cache")) {
            adapter.setPagination(feed.pagination);
            showMedia(feed.media);
        }
    }

    @Subscribe
    public void onScrollEvent(CountHolder event) {
        // Scrolls to three positions past the count carried by the event.
        recyclerView.scrollToPosition(event.getCount() + 3);
    }
}
