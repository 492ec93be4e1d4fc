/*
 * Opens the profile of a comment's author and passes that comment's avatar view so ProfileActivity
 * can transition from it. addCommentView shares one instance between the avatar and the name of
 * each comment row.
 */
package com.syvefen.fragment;

import android.view.View;
import android.widget.ImageView;

import com.syvefen.activity.ProfileActivity;
import com.syvefen.model.Comment;

class CommentAuthorClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;
    final Comment comment;
    final ImageView imageView;

    CommentAuthorClickListener(MediumDetailFragment fragment, Comment comment, ImageView imageView) {
        this.fragment = fragment;
        this.comment = comment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.startWithTransition(fragment.getActivity(), comment.from, imageView);
    }
}
