/*
 * Users tab of the nearby screen. It makes the same nearby-media request as the media tab, but
 * shows the people who posted the media. A LocationEvent stores the fix and sends the request.
 * showUsers keeps one User per user id, measures the distance from the fix to that user's first
 * media, sorts the users nearest-first and shows them, or shows the empty view. The fragment
 * registers on the bus only between onStart and onStop.
 */
package com.syvefen.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.adapter.UserAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.User;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyUsersFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private View emptyView;
    private View loadingView;
    private Location lastLocation;

    public static NearbyUsersFragment newInstance() {
        return new NearbyUsersFragment();
    }

    public NearbyUsersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby_users, container, false);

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

    @Subscribe
    public void onLocationChanged(LocationEvent event) {

        // Each event sends a new request with the posted fix.
        lastLocation = event.location;

        loadUsers();
    }

    private void setupRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager lm;

        // As on the places tab, the layout depends on the column resource, but the grid here has
        // no spacing decoration.
        int spanCount = getResources().getInteger(R.integer.user_columns);

        if (spanCount > 1) {

            lm = new UsersGridLayoutManager(this, getActivity(), spanCount);

        } else {
            lm = new UsersLinearLayoutManager(this, this.getActivity());
        }

        recyclerView.setLayoutManager(lm);

        adapter = new UserAdapter(this.getActivity());

        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void loadUsers() {

        // lastLocation must be set before this runs; it is the same nearby endpoint the media tab
        // calls.
        ApiClient.getInstance(getActivity()).getService()
                .nearby(lastLocation.getLatitude(), lastLocation.getLongitude(), 5000,
                        new NearbyUsersCallback(this, getActivity()));
    }

    void showUsers(List<Media> mediaList) {

        // The answer can arrive after the fragment has been detached, when its views and activity
        // no longer apply.
        if (!isAdded()) {
            return;
        }

        // This happens before the null check, so after a failure the loading view goes away while
        // the list and empty views keep their previous state.
        loadingView.setVisibility(View.GONE);

        if (mediaList != null) {

            List<User> users = new ArrayList<User>();
            // each user is listed once, with the distance of their first media
            List<Object> userIds = new ArrayList<Object>();

            for (Media media : mediaList) {

                // Example: media from users A, B and A again gives [A, B], and A's distance comes
                // from A's first media. The ids are compared with equals through contains.
                if (!userIds.contains(media.user.id)) {

                    userIds.add(media.user.id);

                    float[] distance = new float[1];
                    // distanceBetween writes the distance in meters from the fix to this media's
                    // location into distance[0].
                    Location.distanceBetween(this.lastLocation.getLatitude(),
                            this.lastLocation.getLongitude(),
                            media.location.latitude,
                            media.location.longitude,
                            distance);

                    media.user.distance = distance[0];

                    users.add(media.user);
                }

            }

            if (users.isEmpty()) {

                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            } else {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // This sorts nearest first by the distance set above; users at equal distances
                // stay in the order their media arrived.
                Collections.sort(users, new UserDistanceComparator(this));

                adapter.setUsers(users);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
