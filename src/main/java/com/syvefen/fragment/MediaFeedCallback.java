/*
 * Receives one page of a user's media, requested by UserProfileFragment.loadMedia, and feeds it to
 * the grid adapter, or shows the empty message when the very first page is empty. Results that
 * arrive after the fragment is detached are dropped. On failure nothing happens, and the grid
 * stays as it was.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MediaFeedCallback implements Callback<ServiceResponse<List<Media>>> {

    final UserProfileFragment fragment;

    MediaFeedCallback(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ServiceResponse<List<Media>> mediaResponse, Response response) {
        handleSuccess(mediaResponse, response);
    }

    /**
     * An empty first page shows the empty text and reschedules padding so the text sits below the
     * header. Any other page sets pagination before adding media.
     */
    public void handleSuccess(ServiceResponse<List<Media>> mediaResponse, Response response) {
        if (fragment.isAdded()) {
            // Both counts must be zero. An empty later page, when the adapter already has items,
            // takes the else branch instead: it hides the empty text and appends nothing.
            if (mediaResponse.data.size() == 0 && fragment.mediaAdapter.getItemCount() == 0) {
                fragment.schedulePaddingUpdate();
                fragment.emptyView.setVisibility(View.VISIBLE);
                fragment.emptyView.setText(fragment.getString(R.string.grid_empty));
            } else {
                fragment.emptyView.setVisibility(View.GONE);
                fragment.mediaAdapter.setPagination(mediaResponse.pagination);
                fragment.mediaAdapter.addMedia(mediaResponse.data);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
    }
}
