/*
 * Reply button of another user's comment row. A click appends an @-mention of that comment's
 * author to the comment input and focuses it.
 */
package com.syvefen.fragment;

import android.view.View;

import com.syvefen.model.Comment;

class MentionClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;
    final Comment comment;

    MentionClickListener(MediumDetailFragment fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        fragment.mentionUser(comment);
    }
}
