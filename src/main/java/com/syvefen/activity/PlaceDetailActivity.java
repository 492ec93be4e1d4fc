package com.syvefen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.syvefen.fragment.PlaceDetailFragment;
import com.syvefen.free.R;
import com.syvefen.model.Location;

/**
 * Media taken at one location, shown by PlaceDetailFragment. The location travels as JSON in the
 * "location" extra.
 */
public class PlaceDetailActivity extends MediaPagerActivity {

    public static void launch(Context context, Location location) {
        Intent intent = new Intent(context, PlaceDetailActivity.class);
        intent.putExtra("location", new Gson().toJson(location));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);

        // A restored activity already holds the fragment.
        if (savedInstanceState == null) {
            PlaceDetailFragment f = PlaceDetailFragment.newInstance(getIntent().getStringExtra("location"));
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        }
    }
}
