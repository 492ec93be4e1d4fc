/*
 * Completes a pull-to-refresh. On success it replaces the fragment's medium with the fresh copy,
 * rebinds the details and comments, and stops the spinner. On failure it reports through
 * ServiceCallback and stops the spinner.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

class MediaInfoCallback extends ServiceCallback<ServiceResponse<Media>> {

    final MediumDetailFragment fragment;

    MediaInfoCallback(MediumDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<Media> mediaServiceResponse, Response response) {
        onMediaLoaded(mediaServiceResponse, response);
    }

    public void onMediaLoaded(ServiceResponse<Media> mediaServiceResponse, Response response) {
        // A result that arrives after the fragment is detached is dropped, and the spinner is left
        // as it is.
        if (fragment.isAdded()) {
            fragment.medium = mediaServiceResponse.data;
            fragment.bindDetails();
            fragment.showComments(fragment.medium.comments.data);
            fragment.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        fragment.swipeRefresh.setRefreshing(false);
    }
}
