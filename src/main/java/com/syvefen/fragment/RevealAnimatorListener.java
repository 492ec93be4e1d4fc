/*
 * When the circular reveal of the overlay ends, fades the overlay out over 500 ms and shows the
 * profile content, which also starts the user and media loads.
 */
package com.syvefen.fragment;

import android.animation.Animator;

import com.syvefen.util.SimpleAnimatorListener;

class RevealAnimatorListener extends SimpleAnimatorListener {

    final UserProfileFragment fragment;

    RevealAnimatorListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.overlay.animate().alpha(0).setDuration(500).start();
        fragment.showContent();
    }
}
