/*
 * Runs when the positive button of the delete confirmation is pressed. It hides the comment row
 * first and only then starts a DeleteCommentTask for the comment's id.
 */
package com.syvefen.fragment;

import android.content.DialogInterface;
import android.view.View;

class DeleteCommentDialogListener implements DialogInterface.OnClickListener {

    final MediumDetailFragment fragment;
    final View view;
    final String commentId;

    DeleteCommentDialogListener(MediumDetailFragment fragment, View view, String commentId) {
        this.fragment = fragment;
        this.view = view;
        this.commentId = commentId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.setVisibility(View.GONE);
        new DeleteCommentTask(fragment, commentId).execute();
    }
}
