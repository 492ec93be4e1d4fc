package com.syvefen.fragment;

import android.os.Build;
import android.transition.Transition;

import com.syvefen.util.TransitionListenerAdapter;

/**
 * Defers the initial fragment's loadContent until the window enter transition ends. It removes
 * itself first so it acts only once, and does nothing once the fragment is detached.
 */
class EnterTransitionListener extends TransitionListenerAdapter {

    final MediumDetailFragment fragment;

    EnterTransitionListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment.isAdded()) {
            fragment.getActivity().getWindow().getEnterTransition().removeListener(this);

            if (fragment.initialFragment) {
                // The toolbar fades in from 0 over 400 ms after the transition.
                fragment.toolbarContainer.setAlpha(0);
                fragment.toolbarContainer.animate().alpha(1).setDuration(400);
            }

            fragment.loadContent();
        }
    }
}
