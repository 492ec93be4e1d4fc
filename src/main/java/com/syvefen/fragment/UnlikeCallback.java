/*
 * Handles a failed unlike request by showing the like error dialog and restoring the like that
 * toggleLike removed before sending. markLiked also puts the count back up by one.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AppUtils;

import retrofit.RetrofitError;

class UnlikeCallback extends ServiceCallback<ServiceResponse> {

    final MediumDetailFragment fragment;

    UnlikeCallback(MediumDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        AppUtils.showLikeErrorDialog(fragment.getActivity(), fragment.medium, retrofitError);
        fragment.markLiked();
    }
}
