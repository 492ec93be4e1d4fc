package com.syvefen.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Full-resolution load. Waiting fragments are released on both success and failure, so a failed
 * load never leaves them hidden. A palette is generated only if none has been applied yet, i.e.
 * accentColor is still 0.
 */
class ImageTarget extends com.bumptech.glide.g.b.b_2 {

    final MediumDetailFragment fragment;

    ImageTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void a(Bitmap resource, com.bumptech.glide.g.a.d<? super Bitmap> glideAnimation) {
        super.a(resource, glideAnimation);
        fragment.notifyTransitionReady();

        if (fragment.isAdded() && fragment.accentColor == 0) {
            android.support.v7.d.d.a(resource).a(new PaletteCallback(this));
        }
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
        fragment.notifyTransitionReady();
    }
}
