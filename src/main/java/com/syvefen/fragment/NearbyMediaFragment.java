/*
 * Media tab of the nearby screen, a photo grid whose loadFeed does nothing, so content comes only
 * from a location. All API levels get the fix from NearbyFragment's LocationEvent on the bus. API
 * 16 and lower also run their own Play Services check and GoogleApiClient from onAttach, stopping
 * updates after the first fix. Both paths store lastLocation and call loadNearbyMedia, whose
 * NearbyMediaCallback hands the result to showMedia. Below API 17 the tab shows its own toolbar
 * with a drawer icon; otherwise it hides the toolbar.
 */
package com.syvefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syvefen.activity.CountHolder;
import com.syvefen.api.ApiClient;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

public class NearbyMediaFragment extends PhotoGridFragment implements
        ConnectionCallbacks,
        OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = NearbyMediaFragment.class.getSimpleName();
    private GoogleApiClient apiClient;
    /**
     * Either location path sets this before loadNearbyMedia reads it.
     */
    private Location lastLocation;
    /**
     * This has the same value as NearbyFragment's Play Services dialog code. It is used only
     * inside API 16-and-lower branches.
     */
    private static int REQUEST_CODE = 1000;

    public NearbyMediaFragment() {

    }

    public static NearbyMediaFragment newInstance() {
        return new NearbyMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        showContent();

        // The inherited adapter's cache gets a key of its own for this tab.
        adapter.cache.key = "nearby_grid_cache";

        return view;
    }

    private void showContent() {

        setupTabToolbar();

        // The loading view stays visible until a media result arrives; no request starts before a
        // location is known.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void setupTabToolbar() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            // NavigationClickListener built with this tab posts an OpenDrawerEvent on click.
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
            toolbar.setTitle(R.string.nearby);

        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only API 16 and lower run a Play Services check and a location client of their own here;
        // newer versions rely only on the LocationEvent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {


            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

            if (resultCode != ConnectionResult.SUCCESS) {

                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, REQUEST_CODE).show();

            } else {

                connectApi();
            }
        }
    }

    private void connectApi() {

        // This repeats the version check from onAttach because onActivityResult can also call this
        // method.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            apiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

            // Only an OK from the Play Services dialog connects the client; any other result
            // leaves this tab without a client of its own.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                connectApi();
            }
        }
    }

    @Override
    public void onPause() {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {

            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }

        super.onPause();
    }

    @Override
    protected void loadFeed() {

    }

    @Subscribe
    public void onLocationChanged(LocationEvent event) {

        // Each event starts a new request with the posted fix.
        lastLocation = event.location;

        loadNearbyMedia();
    }

    private void loadNearbyMedia() {

        // lastLocation must be set before this runs. Each call creates a new NearbyMediaCallback,
        // and that callback hands the result to showMedia.
        ApiClient.getInstance(getActivity()).getService()
                .nearby(lastLocation.getLatitude(), lastLocation.getLongitude(), 5000,
                        new NearbyMediaCallback(this, getActivity()));
    }

    @Override
    public void onConnected(Bundle bundle) {

        // This uses the same interval and priority as NearbyFragment, but updates start directly,
        // with no settings check.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab is registered only between onStart and onStop, so bus events posted while it is
        // stopped don't reach it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onScrollEvent(CountHolder holder) {

        recyclerView.scrollToPosition(holder.getCount() + 3);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

            // The first fix stops updates, so each connection triggers one load.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

            lastLocation = location;

            loadNearbyMedia();
        }
    }
}
