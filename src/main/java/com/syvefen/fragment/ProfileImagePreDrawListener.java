/*
 * One-shot pre-draw listener on the avatar placeholder, run once its layout position is known. It
 * tells the fragment the avatar is ready and moves the real avatar view to the placeholder's left
 * and top. Only then does it attach the grid scroll listener that drives the parallax.
 */
package com.syvefen.fragment;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ProfileImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final UserProfileFragment fragment;

    ProfileImagePreDrawListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.onProfileImageReady();
        // Removed after the first pass so the avatar is placed and the scroll listener added only
        // once; returning true lets the frame draw.
        fragment.profileImagePlaceholder.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                fragment.profileImage.getLayoutParams();
        params.leftMargin = fragment.profileImagePlaceholder.getLeft();
        params.topMargin = fragment.profileImagePlaceholder.getTop();
        fragment.profileImage.setLayoutParams(params);
        fragment.addScrollListener();
        return true;
    }
}
