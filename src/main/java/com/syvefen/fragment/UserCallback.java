/*
 * Receives fresh user details requested by UserProfileFragment.refreshUser. The new user is stored
 * on the fragment even when it is no longer added, but the profile is bound only while it is. On
 * failure the description line is hidden, except in mock mode, where loadMedia fills the profile
 * from sample data.
 */
package com.syvefen.fragment;

import android.content.Context;
import android.view.View;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;

import retrofit.RetrofitError;
import retrofit.client.Response;

class UserCallback extends ServiceCallback<ServiceResponse<User>> {

    final UserProfileFragment fragment;

    UserCallback(UserProfileFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<User> userServiceResponse, Response response) {
        handleSuccess(userServiceResponse, response);
    }

    public void handleSuccess(ServiceResponse<User> userServiceResponse, Response response) {
        fragment.user = userServiceResponse.data;
        if (fragment.isAdded()) {
            fragment.bindProfile();
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (fragment.isAdded() && !fragment.isMock()) {
            fragment.description.setVisibility(View.GONE);
        }
    }
}
