/*
 * Applies the viewer's relationship to the profile user, fetched by
 * UserProfileFragment.refreshUser, while the fragment is still added: it stores the relationship
 * and sets the follow buttons. For someone else's private profile that the viewer does not follow,
 * it switches the fragment to the private state and schedules a header padding update. On failure
 * nothing changes.
 */
package com.syvefen.fragment;

import com.syvefen.model.Relationship;
import com.syvefen.model.Relationship.Status;
import com.syvefen.model.ServiceResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RelationshipCallback implements Callback<ServiceResponse<Relationship>> {

    final UserProfileFragment fragment;

    RelationshipCallback(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
        handleSuccess(relationshipServiceResponse, response);
    }

    public void handleSuccess(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
        if (fragment.isAdded()) {
            fragment.relationship = relationshipServiceResponse.data;
            fragment.updateFollowButtons(fragment.relationship.getStatus());
            // Example: a private user with status NONE or REQUESTED gets the private message and
            // '?' counts; with FOLLOWS the profile shows normally.
            if (!fragment.isOwnProfile && fragment.relationship.target_user_is_private &&
                    fragment.relationship.getStatus() != Status.FOLLOWS) {
                fragment.showPrivateState();
                fragment.schedulePaddingUpdate();
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
