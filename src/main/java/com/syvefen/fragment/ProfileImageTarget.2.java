package com.syvefen.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.syvefen.util.CircleOutlineProvider;

/**
 * Success and failure both count as one of the two signals onProfileImageReady waits for.
 */
class ProfileImageTarget extends GlideDrawableImageViewTarget {

    final UserProfileFragment fragment;

    ProfileImageTarget(UserProfileFragment fragment, ImageView view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        if (fragment.isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A circular outline makes the shadow follow the round avatar.
                fragment.profileImage.setOutlineProvider(new CircleOutlineProvider());
            }
            fragment.onProfileImageReady();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // Failure still signals readiness so the wait does not stall on a missing avatar. The
        // isAdded check happens inside onProfileImageReady.
        fragment.onProfileImageReady();
    }
}
