package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Location;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands the nearby places response to NearbyPlacesFragment.
 */
class NearbyPlacesCallback extends ServiceCallback {

    final NearbyPlacesFragment fragment;

    NearbyPlacesCallback(NearbyPlacesFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // Unchecked cast; a response body of another shape throws ClassCastException here.
        onPlacesResponse((ServiceResponse<List<Location>>) o, response);
    }

    public void onPlacesResponse(ServiceResponse<List<Location>> obj,
            Response response) {

        super.success(obj, response);

        fragment.showPlaces(obj.data);
    }

    @Override
    public void failure(RetrofitError error) {

        super.failure(error);

        // A null list tells showPlaces the request failed, so no distances are computed.
        fragment.showPlaces(null);
    }
}
