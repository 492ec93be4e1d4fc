package com.syvefen.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.syvefen.util.CircleOutlineProvider;

/**
 * Avatar target. On the media detail screen the loaded picture pops in from half scale and full
 * transparency to normal over 200 ms. On the profile screen success and failure both count as one
 * of the two signals onProfileImageReady waits for. From Lollipop on the avatar gets a circular
 * outline.
 */
class ProfileImageTarget extends GlideDrawableImageViewTarget {

    final MediumDetailFragment fragment;
    final UserProfileFragment profileFragment;

    ProfileImageTarget(MediumDetailFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
        this.profileFragment = null;
    }

    ProfileImageTarget(UserProfileFragment fragment, ImageView view) {
        super(view);
        this.fragment = null;
        this.profileFragment = fragment;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);

        if (profileFragment != null) {
            if (profileFragment.isAdded()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A circular outline makes the shadow follow the round avatar.
                    profileFragment.profileImage.setOutlineProvider(new CircleOutlineProvider());
                }
                profileFragment.onProfileImageReady();
            }
            return;
        }

        fragment.profileImage.setScaleX(0.5f);
        fragment.profileImage.setScaleY(0.5f);
        fragment.profileImage.setAlpha(0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.profileImage.setOutlineProvider(new CircleOutlineProvider());
        }

        fragment.profileImage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (profileFragment != null) {
            // Failure still signals readiness so the wait does not stall on a missing avatar. The
            // isAdded check happens inside onProfileImageReady.
            profileFragment.onProfileImageReady();
        }
    }
}
