/*
 * One-shot pre-draw listener that runs once the header has been measured. It pushes the media
 * grid's content and the empty text down by the header's height, so neither starts underneath the
 * header.
 */
package com.syvefen.fragment;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class HeaderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final UserProfileFragment fragment;

    HeaderPreDrawListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so each schedulePaddingUpdate call adjusts the layout only once;
        // returning true lets this frame draw.
        fragment.header.getViewTreeObserver().removeOnPreDrawListener(this);
        fragment.mediaGrid.setPadding(0, fragment.header.getHeight(), 0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                fragment.emptyView.getLayoutParams();
        params.topMargin = fragment.header.getHeight();
        fragment.emptyView.setLayoutParams(params);
        return true;
    }
}
