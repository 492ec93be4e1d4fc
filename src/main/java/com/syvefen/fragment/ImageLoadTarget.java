package com.syvefen.fragment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syvefen.glide.PaletteBitmap;
import com.syvefen.glide.PaletteBitmapViewTarget;

/**
 * First image load, delivering a bitmap with its palette. For the initial fragment the same
 * activity call runs whether the load succeeds or fails.
 */
class ImageLoadTarget extends PaletteBitmapViewTarget {

    final MediumDetailFragment fragment;

    ImageLoadTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void a(PaletteBitmap resource, com.bumptech.glide.g.a.d<? super PaletteBitmap> glideAnimation) {
        super.a(resource, glideAnimation);
        if (fragment.initialFragment && fragment.isAdded()) {
            ((android.support.v4.app.v) fragment.getActivity()).c();
            fragment.applyPalette(resource.palette);
        }
        fragment.applyPalette(resource.palette);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
        if (fragment.initialFragment && fragment.isAdded()) {
            ((android.support.v4.app.v) fragment.getActivity()).c();
        }
    }
}
