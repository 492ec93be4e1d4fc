/*
 * Handles a failed like request by showing the like error dialog and undoing the like that like()
 * showed before sending. The undo happens only while the fragment is attached. Nothing is added on
 * success, since the UI already shows the like.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AppUtils;

import retrofit.RetrofitError;

class LikeCallback extends ServiceCallback<ServiceResponse> {

    final MediumDetailFragment fragment;

    LikeCallback(MediumDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        AppUtils.showLikeErrorDialog(fragment.getActivity(), fragment.medium, retrofitError);
        if (fragment.isAdded()) {
            fragment.markUnliked();
        }
    }
}
