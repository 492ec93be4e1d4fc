/*
 * Handles the send button. Without both a CSRF cookie and a session cookie stored, it opens
 * CommentLoginActivity. Otherwise it submits the input text through submitComment, as the
 * keyboard's send action also does.
 */
package com.syvefen.fragment;

import android.content.Intent;
import android.view.View;

import com.syvefen.activity.CommentLoginActivity;
import com.syvefen.util.AccountStore;

class SendCommentClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    SendCommentClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!AccountStore.hasCsrfCookie(fragment.getActivity()) || !AccountStore.hasSessionCookie(fragment.getActivity())) {
            fragment.startActivity(new Intent(
                    fragment.getActivity(), CommentLoginActivity.class));
        } else {
            fragment.submitComment(fragment.commentInput.getText().toString());
        }
    }
}
