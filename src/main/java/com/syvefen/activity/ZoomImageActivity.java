/*
 * Shows one media item's standard-resolution image full screen with pinch zoom. start() puts the
 * Media into the "medium" extra as JSON. On Lollipop and later, when a source view is given, it
 * launches with a shared-element transition under that view's transition name. onCreate gives the
 * zoom view the media id as its transition name, then postpones the enter transition. glideTarget
 * receives the loaded bitmap, sets it on the zoom view and only then starts the transition.
 */
package com.syvefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.AppUtils;

public class ZoomImageActivity extends BaseActivity {

    public static void start(Activity activity, Media media, ImageView view) {
        Intent intent = new Intent(activity, ZoomImageActivity.class);
        intent.putExtra("medium", new Gson().toJson(media));
        // Below Lollipop, or with a null view, the activity starts plainly with no shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, view.getTransitionName()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    SubsamplingScaleImageView zoomImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View appBar = findViewById(R.id.toolbar_container);

        // From KitKat on, the toolbar container grows by the status bar height. For example, a 168
        // px action bar and a 72 px status bar give 240 px. On Lollipop and later, the layout also
        // extends behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            // Make room for the status bar above the toolbar
            ViewGroup.LayoutParams params = appBar.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + AppUtils.getStatusBarHeight();
        }

        Media medium = new Gson().fromJson(getIntent().getStringExtra("medium"), Media.class);
        zoomImageView = (SubsamplingScaleImageView) findViewById(R.id.zoom_image);
        // Caps pinch zoom at five times.
        zoomImageView.setMaxScale(5.0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            zoomImageView.setTransitionName(medium.id);
            zoomImageView.setTag(medium.id);
        }

        // Held until glideTarget has set the bitmap, so the transition runs against the loaded
        // image and not an empty view.
        supportPostponeEnterTransition();

        Glide.with(this)
                .load(medium.images.standard_resolution.url)
                .asBitmap()
                .into(glideTarget);

    }


    @Override
    public void onBackPressed() {
        // Calls finish() in place of the default back handling, so no reverse shared-element
        // transition runs; the toolbar's clear icon also routes here.
        finish();
    }

    /**
     * Created with the activity, before onCreate hands it to Glide; onResourceReady uses the
     * zoomImageView that onCreate assigns.
     */
    private Target glideTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            zoomImageView.setImage(ImageSource.bitmap(resource));
            supportStartPostponedEnterTransition();
        }
    };
}
