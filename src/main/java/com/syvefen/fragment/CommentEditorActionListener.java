/*
 * Submits the comment input when the keyboard's send action fires, passing the current text to the
 * fragment's submitComment.
 */
package com.syvefen.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CommentEditorActionListener implements TextView.OnEditorActionListener {

    final MediumDetailFragment fragment;

    CommentEditorActionListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        // Every other editor action returns false, so the text view handles it as usual.
        boolean handled = false;
        if (action == EditorInfo.IME_ACTION_SEND) {
            fragment.submitComment(fragment.commentInput.getText().toString());
            handled = true;
        }
        return handled;
    }
}
