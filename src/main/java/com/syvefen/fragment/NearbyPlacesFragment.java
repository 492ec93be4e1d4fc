/*
 * Places tab of the nearby screen. A LocationEvent stores the fix and requests the nearby places.
 * showPlaces gives each place its distance from the fix, then starts one media request per place
 * through PlaceMediaCallback, with all requests sharing a result list and completion flags. When
 * the requests are done, onPlacesLoaded sorts the tags nearest-first and shows them, or shows the
 * empty view. The fragment registers on the bus only between onStart and onStop.
 */
package com.syvefen.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.adapter.PlaceAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;
import com.syvefen.util.GridSpacingDecoration;
import com.syvefen.view.LocationTag;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyPlacesFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PlaceAdapter adapter;
    private View emptyView;
    private View loadingView;
    /**
     * This is the fix from the last LocationEvent; showPlaces measures distances from it.
     */
    private Location lastLocation;

    public static NearbyPlacesFragment newInstance() {
        return new NearbyPlacesFragment();
    }

    public NearbyPlacesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby_places, container, false);

        setupRecyclerView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    private void setupRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager lm;

        // The column count comes from a resource, so it can differ by configuration. Above 1, the
        // grid manager with a spacing decoration is used; otherwise a single-column list is used.
        // Both managers are LinearLayoutManagers, so lm can hold either.
        int spanCount = getResources().getInteger(R.integer.places_columns);

        if (spanCount > 1) {

            lm = new PlacesGridLayoutManager(this, getActivity(), spanCount);
            recyclerView.addItemDecoration(new GridSpacingDecoration(
                    ((GridLayoutManager) lm).getSpanCount()));

        } else {
            lm = new PlacesLinearLayoutManager(this, this.getActivity());
        }

        recyclerView.setLayoutManager(lm);

        adapter = new PlaceAdapter(this.getActivity());

        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        loadingView = view.findViewById(R.id.loading);
        // The loading view stays visible until showPlaces finds no places or onPlacesLoaded runs.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLocationChanged(LocationEvent event) {

        lastLocation = event.location;

        loadPlaces();
    }

    public void loadPlaces() {

        ApiClient.getInstance(getActivity()).getService()
                .nearbyPlaces(lastLocation.getLatitude(), lastLocation.getLongitude(), 5000,
                        new NearbyPlacesCallback(this, getActivity()));
    }

    void showPlaces(List<com.syvefen.model.Location> locations) {

        // The answer can arrive after the fragment has been detached, when its views and activity
        // no longer apply.
        if (!isAdded()) {
            return;
        }

        // null comes from NearbyPlacesCallback.failure; in that case nothing changes and the
        // loading view stays visible.
        if (locations != null) {

            List<com.syvefen.model.Location> list = new ArrayList<com.syvefen.model.Location>();

            for (com.syvefen.model.Location location : locations) {

                float[] distance = new float[1];
                // distanceBetween writes the distance in meters into distance[0]. The value is
                // stored on the place object itself, and PlaceDistanceComparator later sorts by
                // it.
                Location.distanceBetween(this.lastLocation.getLatitude(),
                        this.lastLocation.getLongitude(),
                        location.latitude,
                        location.longitude,
                        distance);

                location.distance = distance[0];

                list.add(location);
            }

            // An empty result ends here. Otherwise the loading view stays until the media requests
            // for the places have answered.
            if (list.isEmpty()) {

                showEmptyState(false);
                loadingView.setVisibility(View.GONE);

            } else {

                loadPlacesMedia(list);
            }
        }

    }

    /**
     * false hides the list and shows the empty view; true shows the list and hides the empty view.
     */
    private void showEmptyState(boolean show) {

        if (!show) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadPlacesMedia(List<com.syvefen.model.Location> locations) {

        // All PlaceMediaCallbacks share this list and the flags below. The list collects one
        // LocationTag per place that has media, in the order the answers arrive.
        final List list = new ArrayList();
        // one flag per place, set once its media request has answered
        final boolean[] loadedFlags = new boolean[locations.size()];

        for (int i = 0; i < locations.size(); i++) {

            com.syvefen.model.Location location = locations.get(i);

            // One request per place is sent, all running at the same time; index i ties each
            // answer to its own flag.
            ApiClient.getInstance(getActivity()).getService()
                    .mediaLocation(location.id, "",
                            new PlaceMediaCallback(this, getActivity(), location, list, loadedFlags, i));
        }
    }

    /**
     * PlaceMediaCallback calls this. Places that have no media are missing from the list, so it
     * can be empty even when places were found.
     */
    final void onPlacesLoaded(List<LocationTag> list) {

        loadingView.setVisibility(View.GONE);

        if (list.size() == 0) {

            showEmptyState(false);

        } else {

            // This sorts nearest first, by the distance stored in showPlaces.
            Collections.sort(list, new PlaceDistanceComparator(this));

            adapter.setPlaces(list);
            adapter.notifyDataSetChanged();

            showEmptyState(true);
        }
    }
}
