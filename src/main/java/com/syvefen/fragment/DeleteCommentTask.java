/*
 * Runs the fragment's deleteComment off the UI thread with the id captured at construction; the
 * response decides whether that comment leaves the local medium or an error dialog appears. In
 * both cases the activity then receives the medium through addMedia.
 */
package com.syvefen.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.free.R;
import com.syvefen.ui.dialog.LinkConfirmDialog;
import com.syvefen.model.Comment;
import com.squareup.okhttp.Response;

/**
 * Deletes a comment off the main thread; once deleted, updates the fragment's copy of the medium.
 * On failure, the view tagged with the comment id is shown again.
 */
class DeleteCommentTask extends AsyncTask<String, Void, Response> {

  private String commentId;
  final MediumDetailFragment fragment;

  public DeleteCommentTask(MediumDetailFragment fragment, String commentId) {
    this.fragment = fragment;
    this.commentId = commentId;
  }

  @Override
  protected Response doInBackground(String... params) {
    return fragment.deleteComment(commentId);
  }

  @Override
  protected void onPostExecute(Response response) {
    onCommentDeleted(response);
  }

  protected void onCommentDeleted(Response response) {
    super.onPostExecute(response);
    // The result is ignored if the fragment was detached while the request ran.
    if (fragment.isAdded()) {
      for (Comment comment : fragment.medium.comments.data) {
        // The success check sits inside the loop, so a null or failed response never removes
        // anything.
        if (response != null && response.isSuccessful() && comment.id.equals(commentId)) {
          fragment.medium.comments.data.remove(comment);
          fragment.medium.comments.count -= 1;
          // Breaking right after remove stops the for-each before it steps over the list it just
          // changed.
          break;
        }
      }
      ((MediumDetailActivity) fragment.getActivity()).addMedia(fragment.medium);
      // Only failures reach this block; the medium was left unchanged above, so restoring the view
      // keeps screen and data in step.
      if (response == null || !response.isSuccessful()) {
        fragment.commentsContainer.findViewWithTag(commentId).setVisibility(View.VISIBLE);
        LinkConfirmDialog.newInstance(fragment.medium.link,
            fragment.getString(R.string.delete_comment_failed))
            .show(fragment.getActivity().getFragmentManager(), "dialog");
      }
    }
  }
}
