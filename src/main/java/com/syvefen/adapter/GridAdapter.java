/*
 * Supplies grid cells for a list of Media items, loading each image with Picasso and, for video
 * items, showing an indicator tinted with a colour taken from the loaded image. Items are appended
 * with addItems, which asks the grid to redraw; getView reuses cell views through a ViewHolder
 * kept as the view's tag. The image size is picked once, at construction, from the Wi-Fi state:
 * the low-resolution image on Wi-Fi, the thumbnail otherwise. The extracted colour is stored in
 * the item's color field, so later binds of the same item skip palette generation.
 */
package com.syvefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvefen.R;
import com.syvefen.model.Media;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private List<Media> mItems = new ArrayList<Media>();
    /**
     * Read once in the constructor and never refreshed, so getImageUrl keeps choosing the same
     * image size for the adapter's lifetime.
     */
    private boolean mConnectedToWifi;
    /**
     * Taken from a boolean resource; when true, images are center-cropped as well as fitted.
     */
    private boolean mIsMock;

    public GridAdapter(Context context) {
        mContext = context;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mConnectedToWifi = mWifi.isConnected();
        mIsMock = context.getResources().getBoolean(R.bool.mock);
    }

    /**
     * Returns the backing list itself, so callers who change it alter what the adapter shows
     * without triggering a redraw.
     */
    public List<Media> getItems() {
        return mItems;
    }

    /**
     * Appends rather than replaces, so duplicate items are kept and shown twice.
     */
    public void addItems(List<Media> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Media getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;
        final ViewHolder mViewHolder;
        // Null means there is no recycled cell, so a new one is inflated and its holder is created
        // once and cached in the tag.
        if (v == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            v = layoutInflater.inflate(R.layout.grid_item_medium, viewGroup, false);
            mViewHolder = new ViewHolder();
            mViewHolder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            mViewHolder.videoIndicator = v.findViewById(R.id.video_indicator);
            mViewHolder.videoIndicatorBackground = (ImageView) v.findViewById(R.id.video_indicator_background);

            v.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }

        final Media item = getItem(position);
        // Records which item the holder currently shows, so the asynchronous palette callback can
        // tell whether the cell has been rebound since.
        mViewHolder.item = item;

        // Hidden on every bind so a recycled cell does not keep the previous item's indicator; it
        // is shown again only after this item's image loads.
        mViewHolder.videoIndicator.setVisibility(View.GONE);

        RequestCreator requestCreator = Picasso.with(mContext)
                .load(getImageUrl(position))
                .fit()
                .placeholder(R.color.image_background);

        if (mIsMock) {
            requestCreator.centerCrop();
        }

        // EmptyCallback leaves errors unhandled, so a failed load never shows the indicator.
        requestCreator.into(mViewHolder.thumbnail, new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                if (!item.isVideo()) {
                    return;
                }

                // Zero marks a colour not yet computed. Black (0xFF000000) is not zero, so even a
                // black fallback counts as cached, and the else branch shows the indicator at
                // once, without a fade.
                if (item.color == 0) {
                    Bitmap bitmap = ((BitmapDrawable) mViewHolder.thumbnail.getDrawable()).getBitmap();

                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            item.color = palette.getDarkVibrantColor(Color.BLACK);
                            // Falls back to the dark muted swatch when no dark vibrant one exists;
                            // if both are missing the colour stays black.
                            if (item.color == Color.BLACK) {
                                item.color = palette.getDarkMutedColor(Color.BLACK);
                            }
                            // The view may have been recycled for another item meanwhile.
                            if (mViewHolder.item != item) {
                                return;
                            }
                            mViewHolder.videoIndicatorBackground.setColorFilter(item.color);
                            // Starts transparent and becomes visible only when the animation
                            // starts, so it fades in over 200 ms.
                            mViewHolder.videoIndicator.setAlpha(0f);
                            mViewHolder.videoIndicator.animate()
                                    .alpha(1f)
                                    .setDuration(200)
                                    .withStartAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            mViewHolder.videoIndicator.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .start();
                        }
                    });
                } else {
                    mViewHolder.videoIndicatorBackground.setColorFilter(item.color);
                    mViewHolder.videoIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
        return v;
    }

    public String getImageUrl(int position) {
        return mConnectedToWifi ? getItem(position).images.low_resolution.url
                : getItem(position).images.thumbnail.url;
    }

    class ViewHolder {
        Media item;
        ImageView thumbnail;
        View videoIndicator;
        ImageView videoIndicatorBackground;
    }
}
