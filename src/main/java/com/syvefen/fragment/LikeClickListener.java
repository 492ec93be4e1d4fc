/*
 * Forwards like-button clicks to toggleLike, which likes or unlikes the medium.
 */
package com.syvefen.fragment;

import android.view.View;

class LikeClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    LikeClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleLike();
    }
}
