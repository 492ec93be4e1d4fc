/*
 * Shows a grid of media thumbnails backed by a MediaDataHolder, whose data list, pagination and
 * source the adapter reads and writes directly. addItems appends new media and saves the holder
 * through DataProvider. Tapping a thumbnail saves the holder again and starts MediumDetailActivity
 * for a result, passing the item's position and its thumbnail view. Thumbnails load with Picasso,
 * and a view tag holding the item id lets a rebind skip a load that already succeeded. For videos,
 * a Palette color taken from the thumbnail is cached on the Media object and tints a video
 * indicator that fades in.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvefen.BuildConfig;
import com.syvefen.R;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.data.DataProvider;
import com.syvefen.data.MediaDataHolder;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.util.ThemeUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.ViewHolder> {
    /**
     * Request code the detail screen is started with, so results from it arrive under this code.
     */
    public static int REQUEST_CODE_SHOW_MEDIA = 100;

    /**
     * Public, and created with the string "user_grid_cache". getItems returns its live list, not a
     * copy.
     */
    public MediaDataHolder mMediaDataHolder = new MediaDataHolder("user_grid_cache");

    /**
     * Theme placeholder resource, resolved once in the constructor and shown while each thumbnail
     * loads.
     */
    private int mMediaPlaceholderResource;
    private Activity mActivity;

    public RecyclerGridAdapter(Activity activity) {
        mActivity = activity;
        mMediaPlaceholderResource = ThemeUtils.getThemeResource(mActivity, R.attr.imagePlaceholderColor);
    }

    public List<Media> getItems() {
        return mMediaDataHolder.data;
    }

    /**
     * Skips media already present, as judged by contains and so by Media.equals. Each new item is
     * appended, so indexOf gives the last index. Example: data [a, b] plus [b, c] skips b, appends
     * c and notifies an insert at 2. The holder is saved even when nothing was added.
     */
    public void addItems(List<Media> mediaList) {
        for (Media media : mediaList) {
            if (!mMediaDataHolder.data.contains(media)) {
                mMediaDataHolder.data.add(media);
                notifyItemInserted(mMediaDataHolder.data.indexOf(media));
            }
        }
        DataProvider.getInstance().save(mActivity, mMediaDataHolder);
    }

    public Pagination getPagination() {
        return mMediaDataHolder.pagination;
    }

    /**
     * Only stored on the holder. It is written out by the next save, in addItems or on a thumbnail
     * tap.
     */
    public void setPagination(Pagination pagination) {
        mMediaDataHolder.pagination = pagination;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_medium, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // item and position are captured by the listeners below, so the click handler uses the
        // position as of this bind.
        final Media item = mMediaDataHolder.data.get(position);

        // The indicator is hidden first because holders are reused. It is shown again from the
        // load callback below, or at once for a video whose load is skipped.
        holder.videoIndicator.setVisibility(View.GONE);

        final String imageUrl = mMediaDataHolder.data.get(position).images.low_resolution.url;

        ((View) holder.thumbnail.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before the detail screen starts, so the stored holder includes changes
                // made since the last addItems, such as a new pagination or computed video colors.
                DataProvider.getInstance().save(mActivity, mMediaDataHolder);
                MediumDetailActivity.startForResult(mActivity,
                        mMediaDataHolder.source, item.id,
                        position,
                        holder.thumbnail,
                        imageUrl, REQUEST_CODE_SHOW_MEDIA);
            }
        });

        // The placeholder shows while loading. Only the "mock" build flavor adds centerCrop.
        RequestCreator requestCreator = Picasso.with(mActivity)
                .load(imageUrl)
                .placeholder(mMediaPlaceholderResource);

        if (BuildConfig.FLAVOR.equals("mock")) {
            requestCreator = requestCreator.centerCrop();
        }

        // Skips the load when this thumbnail is already tagged with this item's id. The tag is
        // cleared when a load starts and set only after it succeeds, so a failed or unfinished load
        // is tried again on the next bind, and a skipped video shows its indicator again.
        if (holder.thumbnail.getTag() == null ||
                (holder.thumbnail.getTag() != null && !holder.thumbnail.getTag().equals(item.id))) {
            holder.thumbnail.setTag(null);
            requestCreator
                    .into(holder.thumbnail, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            holder.thumbnail.setTag(item.id);
                            // Only videos get the indicator. Photos keep it hidden from the reset
                            // above.
                            if (item.isVideo()) {
                                if (item.color == 0) { // Color not computed yet
                                    // Assumes the loaded drawable is a BitmapDrawable. The palette
                                    // is computed in the background and delivered to onGenerated.
                                    Bitmap bitmap = ((BitmapDrawable) holder.thumbnail.getDrawable()).getBitmap();
                                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            // Prefers the dark vibrant swatch, then dark muted,
                                            // with black when neither exists. The result is stored
                                            // on item, so later binds take the cached branch
                                            // without a new palette. Color.BLACK is 0xFF000000,
                                            // not 0, so even the fallback counts as computed.
                                            item.color = palette.getDarkVibrantColor(Color.BLACK);
                                            if (item.color == Color.BLACK) {
                                                item.color = palette.getDarkMutedColor(Color.BLACK);
                                            }
                                            // The holder may show another item by now.
                                            if (!item.id.equals(holder.thumbnail.getTag())) {
                                                return;
                                            }

                                            holder.videoIndicatorBackground.setColorFilter(item.color);
                                            // The indicator starts transparent, becomes visible
                                            // only when the fade starts, and reaches full opacity
                                            // over 200 ms.
                                            holder.videoIndicator.setAlpha(0f);
                                            holder.videoIndicator.animate()
                                                    .alpha(1f)
                                                    .setDuration(200)
                                                    .withStartAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            holder.videoIndicator.setVisibility(View.VISIBLE);
                                                        }
                                                    })
                                                    .start();
                                        }
                                    });
                                } else {
                                    // With a cached color, the indicator is tinted and shown at
                                    // once, without animation.
                                    holder.videoIndicatorBackground.setColorFilter(item.color);
                                    holder.videoIndicator.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        } else if (item.isVideo()) {
            holder.videoIndicator.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives each thumbnail a transition name equal to its item id, on API 21 and above
            // only. This is the same view that is passed to startForResult.
            holder.thumbnail.setTransitionName(item.id);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mMediaDataHolder.data.size();
    }

    /**
     * Child views of one grid cell: videoIndicatorBackground is tinted, and videoIndicator is
     * shown or hidden.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View videoIndicator;
        ImageView videoIndicatorBackground;

        public ViewHolder(View v) {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            videoIndicator = v.findViewById(R.id.video_indicator);
            videoIndicatorBackground = (ImageView) v.findViewById(R.id.video_indicator_background);
        }
    }
}
