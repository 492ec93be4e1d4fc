/*
 * Glide target that shows the loaded cover bitmap in its ImageView. Then, only while the fragment
 * is still added, it builds a Palette from the bitmap in the background and passes the result to a
 * PaletteCallback holding this target.
 */
package com.syvefen.fragment;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

class CoverPhotoTarget extends BitmapImageViewTarget {

    final UserProfileFragment fragment;

    CoverPhotoTarget(UserProfileFragment fragment, ImageView view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        super.onResourceReady(bitmap, animation);
        // After the fragment is detached the bitmap is still shown by the super call, but palette
        // generation is skipped.
        if (fragment.isAdded()) {
            Palette.from(bitmap).generate(new PaletteCallback(this));
        }
    }
}
