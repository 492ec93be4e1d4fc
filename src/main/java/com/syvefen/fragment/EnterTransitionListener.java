package com.syvefen.fragment;

import android.os.Build;
import android.transition.Transition;

import com.syvefen.util.SimpleTransitionListener;

/**
 * Waits for the window enter transition. On the media detail screen it defers the initial
 * fragment's loadContent until then (removing itself first so it acts only once, and doing nothing
 * once the fragment is detached); on the profile screen it starts the avatar reveal, again only
 * while the fragment is attached.
 */
class EnterTransitionListener extends SimpleTransitionListener {

    final MediumDetailFragment fragment;
    final UserProfileFragment profileFragment;

    EnterTransitionListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
        this.profileFragment = null;
    }

    EnterTransitionListener(UserProfileFragment fragment) {
        this.fragment = null;
        this.profileFragment = fragment;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        if (profileFragment != null) {
            // Nothing once the fragment is detached, as for the media detail below.
            if (!profileFragment.isAdded()) {
                return;
            }
            // Removes itself so the shared transition does not call back into this fragment again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                profileFragment.getActivity().getWindow().getEnterTransition().removeListener(this);
            }
            profileFragment.animateReveal();
            return;
        }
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
