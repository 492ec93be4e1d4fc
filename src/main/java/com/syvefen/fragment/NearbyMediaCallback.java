/*
 * Passes the Retrofit answer for a nearby-media request to NearbyMediaFragment. On success it
 * first runs ServiceCallback's own success and then hands the response data to showMedia. On
 * failure it runs the base failure and then calls showMedia with null, so showMedia gets null
 * rather than a list when the request fails.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

class NearbyMediaCallback extends ServiceCallback<ServiceResponse<List<Media>>> {

    final NearbyMediaFragment fragment;

    NearbyMediaCallback(NearbyMediaFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<List<Media>> mediaResponse, Response response) {
        onMediaResponse(mediaResponse, response);
    }

    public void onMediaResponse(ServiceResponse<List<Media>> mediaResponse,
            Response response) {

        super.success(mediaResponse, response);

        fragment.showMedia(mediaResponse.data);
    }

    @Override
    public void failure(RetrofitError error) {

        super.failure(error);

        fragment.showMedia(null);
    }
}
