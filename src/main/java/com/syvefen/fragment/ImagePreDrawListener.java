/*
 * Runs once, just before the image view is first drawn, when real sizes are known. It may start
 * the postponed enter transition, then widens the info panel in landscape or sets the image height
 * in portrait.
 */
package com.syvefen.fragment;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syvefen.util.Preferences;
import com.syvefen.util.AppUtils;

class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final MediumDetailFragment fragment;

    ImagePreDrawListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps this from running on later frames.
        fragment.getImageView().getViewTreeObserver().removeOnPreDrawListener(this);

        if (fragment.isAdded()) {
            // An animating initial fragment leaves the transition start to ImageLoadTarget, which
            // starts it when the bitmap arrives or fails.
            if (fragment.initialFragment && !fragment.animateEnter) {
                ((FragmentActivity) fragment.getActivity()).supportStartPostponedEnterTransition();
            }

            if (fragment.isLandscape()) {
                int decorViewWidth = fragment.getActivity().getWindow().getDecorView().getWidth();
                // Any width left over goes to the info panel. For example, a 1920 px decor view, a
                // 768 px panel and a 1000 px image leave 152, so the panel becomes 920 px; a zero
                // or negative gap leaves it unchanged.
                int paddingDifference = decorViewWidth - fragment.infoView.getWidth() - fragment.image.getWidth();
                if (paddingDifference > 0) {
                    fragment.infoView.getLayoutParams().width = fragment.infoView.getWidth() + paddingDifference;
                }

                if (fragment.videoView != null) {
                    ((View) fragment.videoView.getParent()).setBackgroundColor(Preferences.isLightTheme(fragment.getActivity()) ?
                            Color.WHITE : Color.BLACK);
                }
            } else {
                AppUtils.setAspectRatioHeight(fragment.getImageView(), fragment.getImageView().getWidth(), fragment.medium);
            }
        }

        return true;
    }
}
