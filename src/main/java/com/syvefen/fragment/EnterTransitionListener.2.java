package com.syvefen.fragment;

import android.os.Build;
import android.transition.Transition;

import com.syvefen.util.SimpleTransitionListener;

/**
 * Waits for the window enter transition, then starts the avatar reveal.
 */
class EnterTransitionListener extends SimpleTransitionListener {

    final UserProfileFragment fragment;

    EnterTransitionListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Removes itself so the shared transition does not call back into this fragment again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.getActivity().getWindow().getEnterTransition().removeListener(this);
        }
        fragment.animateReveal();
    }
}
