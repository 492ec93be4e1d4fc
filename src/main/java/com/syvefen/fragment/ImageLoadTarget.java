/*
 * Glide target for the first main image, which arrives with a generated palette. On arrival it
 * shows the image, lets the initial fragment's postponed enter transition start, and passes the
 * palette to applyPalette to tint the screen.
 */
package com.syvefen.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.syvefen.glide.PaletteBitmap;
import com.syvefen.glide.PaletteBitmapViewTarget;

class ImageLoadTarget extends PaletteBitmapViewTarget {

    final MediumDetailFragment fragment;

    ImageLoadTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(PaletteBitmap resource, GlideAnimation<? super PaletteBitmap> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        if (fragment.initialFragment && fragment.isAdded()) {
            ((FragmentActivity) fragment.getActivity()).supportStartPostponedEnterTransition();
        }
        fragment.applyPalette(resource.palette);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // The postponed transition is released on failure too, so the screen does not wait for an
        // image that never arrives.
        if (fragment.initialFragment && fragment.isAdded()) {
            ((FragmentActivity) fragment.getActivity()).supportStartPostponedEnterTransition();
        }
    }
}
