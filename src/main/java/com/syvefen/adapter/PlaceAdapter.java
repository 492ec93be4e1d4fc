/*
 * Lists places in a RecyclerView, one row each showing the name, the distance when known and a
 * background image. Each row's container opens PlaceDetailActivity through PlaceClickListener.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvefen.free.R;
import com.syvefen.util.DistanceFormatter;
import com.syvefen.view.LocationTag;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceViewHolder> {


    protected Activity activity;
    private List<LocationTag> places = new ArrayList<>();

    public PlaceAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount and getPlace never see null. A
     * non-null list is kept as given, not copied.
     */
    public void setPlaces(List<LocationTag> places) {
        if (places == null) {
            this.places = new ArrayList<>();
        } else {
            this.places = places;
        }

        notifyDataSetChanged();
    }

    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        bindPlace(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public PlaceViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_place, parent, false);

        return new PlaceViewHolder(view);
    }

    /**
     * Throws if position is outside the list.
     */
    public LocationTag getPlace(int position) { return places.get(position); }

    public void bindPlace(PlaceViewHolder holder, int position) {
        final LocationTag place = getPlace(position);

        holder.nameText.setText(place.location.name);
        holder.container.setOnClickListener(new PlaceClickListener(this, place));
        // Distance text is written only when the distance is greater than zero, and cleared
        // otherwise.
        if (place.location.distance > 0) {
            holder.distanceText.setText(DistanceFormatter.formatDistance(place.location.distance));
        } else {
            holder.distanceText.setText(null);
        }
        // Clearing the old image first stops a reused row from showing the previous place's
        // picture while the new one loads.
        holder.backgroundImage.setImageDrawable(null);
        Glide.with(activity).load(place.imageUrl).into(holder.backgroundImage);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }
}
