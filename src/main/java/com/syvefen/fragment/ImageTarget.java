/*
 * Glide target for the standard-resolution image loaded over the thumbnail. Success and failure
 * both report the transition as ready. On success a palette is generated from the bitmap unless an
 * accent color is already set.
 */
package com.syvefen.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

class ImageTarget extends BitmapImageViewTarget {

    final MediumDetailFragment fragment;

    ImageTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        fragment.notifyTransitionReady();

        // An accentColor of 0 means applyPalette has not set a color yet, so a palette is only
        // generated when none has been applied.
        if (fragment.isAdded() && fragment.accentColor == 0) {
            Palette.from(resource).generate(new PaletteCallback(this));
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        fragment.notifyTransitionReady();
    }
}
