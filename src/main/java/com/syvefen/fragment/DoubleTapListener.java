/*
 * Gesture callbacks for the image area. When the double-tap animation ends, the medium is liked
 * and handed to MediumDetailActivity.addMedia. A single tap opens the zoomed photo or toggles
 * video playback.
 */
package com.syvefen.fragment;

import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.util.TapListener;

class DoubleTapListener extends TapListener {

    final MediumDetailFragment fragment;

    DoubleTapListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDoubleTapAnimationEnd() {
        fragment.like();
        ((MediumDetailActivity) fragment.getActivity()).addMedia(fragment.medium);
    }

    @Override
    public void onTap() {
        fragment.openImage();
    }
}
