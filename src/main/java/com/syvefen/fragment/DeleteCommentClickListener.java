/*
 * Attached to the remove button of the user's own comment rows. A click asks the fragment to
 * confirm deleting that comment and passes the whole row view so it can be hidden later.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.model.Comment;

class DeleteCommentClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;
    final View view;
    final Comment comment;

    DeleteCommentClickListener(MediumDetailFragment fragment, View view, Comment comment) {
        this.fragment = fragment;
        this.view = view;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        fragment.confirmDeleteComment(view, comment.id);
    }
}
