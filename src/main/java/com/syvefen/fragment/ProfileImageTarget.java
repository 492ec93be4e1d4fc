package com.syvefen.fragment;

import android.os.Build;
import android.widget.ImageView;

import com.syvefen.util.CircleOutlineProvider;

/**
 * After the superclass handles the loaded profile picture, the image pops in from half scale and
 * full transparency to normal over 200 ms. From Lollipop on it gets a circular outline.
 */
class ProfileImageTarget extends com.bumptech.glide.g.b.d {

    final MediumDetailFragment fragment;

    ProfileImageTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void a(com.bumptech.glide.load.resource.a.b_2 resource,
            com.bumptech.glide.g.a.d<? super com.bumptech.glide.load.resource.a.b_2> glideAnimation) {
        super.a(resource, glideAnimation);

        fragment.profileImage.setScaleX(0.5f);
        fragment.profileImage.setScaleY(0.5f);
        fragment.profileImage.setAlpha(0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.profileImage.setOutlineProvider(new CircleOutlineProvider());
        }

        fragment.profileImage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
