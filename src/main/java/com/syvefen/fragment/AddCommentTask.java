/*
 * Sends a comment in the background through the fragment's sendComment, then on the UI thread
 * either adds the returned comment JSON to the fragment's medium and comment views, or shows a
 * dialog carrying the medium link and the typed text. The send button is put in state 2 before the
 * request and changed again once the result arrives.
 */
package com.syvefen.fragment;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.free.R;
import com.syvefen.ui.dialog.LinkConfirmDialog;
import com.syvefen.model.Comment;

class AddCommentTask extends AsyncTask<String, Void, String> {

  public String commentText;
  final MediumDetailFragment fragment;

  public AddCommentTask(MediumDetailFragment fragment, String commentText) {
    this.fragment = fragment;
    this.commentText = commentText;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    fragment.sendCommentButton.setCurrentState(2);
  }

  @Override
  protected String doInBackground(String... params) {
    return fragment.sendComment(commentText);
  }

  @Override
  protected void onPostExecute(String commentJson) {
    onCommentAdded(commentJson);
  }

  protected void onCommentAdded(String commentJson) {
    super.onPostExecute(commentJson);
    // Results are dropped if the fragment was detached while the request ran, since everything
    // below needs its activity and views.
    if (fragment.isAdded()) {
      if (commentJson != null) {
        Comment comment = new Gson().fromJson(commentJson, Comment.class);
        // The list and the count change together so the medium stays consistent before addMedia
        // hands it to the activity.
        fragment.medium.comments.data.add(comment);
        fragment.medium.comments.count += 1;
        fragment.addCommentView(comment);
        ((MediumDetailActivity) fragment.getActivity()).addMedia(fragment.medium);
        fragment.commentInput.setText("");
        fragment.sendCommentButton.setCurrentState(1);
      } else {
        // A null result is the failure case: the input is not cleared, and its text goes to the
        // dialog along with the medium link.
        LinkConfirmDialog.newInstance(fragment.medium.link,
            fragment.getString(R.string.add_comment_not_available),
            fragment.commentInput.getText().toString())
            .show(fragment.getActivity().getFragmentManager(), "dialog");
        fragment.sendCommentButton.setCurrentState(1);
        fragment.sendCommentButton.setCurrentState(0);
        fragment.sendCommentButton
            .startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                R.anim.share_error));
      }
    }
  }
}
