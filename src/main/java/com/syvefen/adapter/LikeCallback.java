/*
 * Handles the result of a like request for one feed item. If the request fails, it runs the base
 * failure handling and then sets the item back to unliked.
 */
package com.syvefen.adapter;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.view.FeedItemViewHolder;

import retrofit.RetrofitError;

class LikeCallback extends ServiceCallback<ServiceResponse> {
    final Media media;
    final FeedItemViewHolder holder;
    final FeedAdapter adapter;

    LikeCallback(FeedAdapter adapter, Context context, Media media, FeedItemViewHolder holder) {
        super(context);
        this.adapter = adapter;
        this.media = media;
        this.holder = holder;
    }

    @Override
    public void failure(RetrofitError e) {
        super.failure(e);
        adapter.setUnliked(media, holder);
    }
}
