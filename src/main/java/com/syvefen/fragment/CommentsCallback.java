/*
 * Receives the result of the fragment's load-more-comments request. On success it hides the
 * load-more button and replaces the shown comments with the loaded list. On failure it reports
 * through ServiceCallback and resets the button label.
 */
package com.syvefen.fragment;

import android.content.Context;
import android.view.View;

import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.Comments;

import retrofit.RetrofitError;
import retrofit.client.Response;

class CommentsCallback extends ServiceCallback<Comments> {

    final MediumDetailFragment fragment;

    CommentsCallback(MediumDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void success(Comments comments, Response response) {
        onCommentsLoaded(comments, response);
    }

    public void onCommentsLoaded(Comments comments, Response response) {
        fragment.loadMoreButton.setVisibility(View.GONE);
        // The label is reset because loadMoreComments swapped it for a loading text before sending
        // the request.
        fragment.loadMoreButton.setText(R.string.load_previous_comments);
        fragment.showComments(comments.data);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        super.failure(retrofitError);
        fragment.loadMoreButton.setText(R.string.load_previous_comments);
    }
}
