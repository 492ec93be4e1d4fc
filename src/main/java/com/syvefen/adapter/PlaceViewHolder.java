/*
 * Holds the views of one place row, found by id once when the row is inflated.
 */
package com.syvefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvefen.free.R;

class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View rootView;
    TextView nameText;
    ImageView backgroundImage;
    ViewGroup container;
    TextView distanceText;

    public PlaceViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.nameText = (TextView) itemView.findViewById(R.id.place_name);
        this.backgroundImage = (ImageView) itemView.findViewById(R.id.background);
        // PlaceAdapter attaches the row's click listener to this container.
        this.container = (ViewGroup) itemView.findViewById(R.id.item);
        this.distanceText = (TextView) itemView.findViewById(R.id.distance);
    }

    @Override
    public void onClick(View view) {

    }
}
