/*
 * Forwards clicks on the load-more button to loadMoreComments, which shows a loading label and
 * requests comments.
 */
package com.syvefen.fragment;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    LoadMoreClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadMoreComments();
    }
}
