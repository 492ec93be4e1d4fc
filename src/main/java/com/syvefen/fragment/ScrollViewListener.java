/*
 * Moves the avatar up by the header scroll view's current scroll position so it follows the
 * header. It reads getScrollY() directly and ignores the position values passed to the callback.
 */
package com.syvefen.fragment;

import com.syvefen.view.ObservableScrollView;
import com.syvefen.view.OnScrollChangedListener;

class ScrollViewListener implements OnScrollChangedListener {

    final UserProfileFragment fragment;
    final ObservableScrollView scrollView;

    ScrollViewListener(UserProfileFragment fragment, ObservableScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public void onScrollChanged(int l, int t) {
        fragment.profileImage.setTranslationY(-scrollView.getScrollY());
    }
}
