/*
 * Passes the Retrofit answer for a nearby-places request to NearbyPlacesFragment. On success it
 * runs ServiceCallback's own success and then hands the response's list of places to showPlaces.
 * On failure it runs the base failure and then calls showPlaces with null, which leaves that
 * fragment's views unchanged.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Location;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

class NearbyPlacesCallback extends ServiceCallback<ServiceResponse<List<Location>>> {

    final NearbyPlacesFragment fragment;

    NearbyPlacesCallback(NearbyPlacesFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<List<Location>> placesResponse, Response response) {
        onPlacesResponse(placesResponse, response);
    }

    public void onPlacesResponse(ServiceResponse<List<Location>> placesResponse,
            Response response) {

        super.success(placesResponse, response);

        fragment.showPlaces(placesResponse.data);
    }

    @Override
    public void failure(RetrofitError error) {

        super.failure(error);

        fragment.showPlaces(null);
    }
}
