/*
 * Lists places in a RecyclerView. Each row shows the place name, its distance when known, and a
 * background image loaded with Picasso. Tapping a row opens PlaceDetailActivity for that location.
 * Items arrive through setItems, which replaces the list, or addItems, which appends to it.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvefen.R;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.util.GeoUtils;
import com.syvefen.view.LocationWithImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
    private List<LocationWithImage> mItems = new ArrayList<>();
    /**
     * Used for Picasso loads and as the starting context for the detail screen.
     */
    protected Activity mActivity;

    public PlacesAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Appends to whatever list is current, which after setItems is the caller's own list.
     */
    public void addItems(List<LocationWithImage> list) {
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference instead of copying it, so later addItems calls add to the
     * caller's list. A null list becomes an empty one.
     */
    public void setItems(List<LocationWithImage> list) {
        if(list == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_place, viewGroup, false);
        return new PlaceViewHolder(v);
    }

    public LocationWithImage getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder viewHolder, int i) {
        final LocationWithImage item = getItem(i);
        viewHolder.name.setText(item.location.name);
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceDetailActivity.start(mActivity, item.location);
            }
        });
        // The distance text is set only for a positive distance. A zero or negative distance
        // leaves the view's text as it was.
        if(item.location.distance > 0) {
            viewHolder.distance.setText(GeoUtils.getFormattedDistance(item.location.distance));
        }

        // Clears the reused row's old image first, so it does not show while the new one loads.
        viewHolder.background.setImageDrawable(null);
        Picasso.with(mActivity)
                .load(item.imageUrl)
                .into(viewHolder.background);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the row's child views. The row tap is handled by the listener set on item in
     * onBindViewHolder.
     */
    static class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        TextView name;
        ImageView background;
        ViewGroup item;
        TextView distance;

        public PlaceViewHolder(View v) {
            super(v);
            root = v;
            name = (TextView) v.findViewById(R.id.place_name);
            background = (ImageView) v.findViewById(R.id.background);
            item = (ViewGroup) v.findViewById(R.id.item);
            distance = (TextView) v.findViewById(R.id.distance);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
