/*
 * Handles the server's reply to a follow or unfollow request sent by
 * UserProfileFragment.changeRelationship, which has already switched the buttons. On success it
 * stores the returned relationship on the fragment and redraws the buttons from its status. On
 * failure it redraws them from the relationship held before the request, which undoes the early
 * switch.
 */
package com.syvefen.fragment;

import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class FollowCallback implements Callback<ServiceResponse<Relationship>> {

    final UserProfileFragment fragment;

    FollowCallback(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
        handleSuccess(relationshipServiceResponse, response);
    }

    public void handleSuccess(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
        fragment.relationship = relationshipServiceResponse.data;
        // When the response data is null, the fragment's relationship becomes null and the buttons
        // keep the state changeRelationship gave them.
        if (fragment.relationship != null) {
            fragment.updateFollowButtons(fragment.relationship.getStatus());
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (fragment.relationship != null) {
            fragment.updateFollowButtons(fragment.relationship.getStatus());
        }
    }
}
