/*
 * Passes the Retrofit answer for the nearby request to NearbyUsersFragment. On success it runs
 * ServiceCallback's own success and then hands the list of media to showUsers. On failure it runs
 * the base failure and then calls showUsers with null, which only hides that fragment's loading
 * view.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

class NearbyUsersCallback extends ServiceCallback<ServiceResponse<List<Media>>> {

    final NearbyUsersFragment fragment;

    NearbyUsersCallback(NearbyUsersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<List<Media>> mediaResponse, Response response) {
        onUsersResponse(mediaResponse, response);
    }

    public void onUsersResponse(ServiceResponse<List<Media>> mediaResponse,
            Response response) {

        super.success(mediaResponse, response);

        fragment.showUsers(mediaResponse.data);
    }

    @Override
    public void failure(RetrofitError error) {

        super.failure(error);

        fragment.showUsers(null);
    }
}
