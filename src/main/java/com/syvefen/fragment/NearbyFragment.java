/*
 * Hosts the three nearby tabs and gets them a single location fix. onCreateView first checks Play
 * Services and the coarse-location permission; only when both pass does it connect a
 * GoogleApiClient and build the pager, and otherwise onActivityResult or
 * onRequestPermissionsResult picks the same steps up later. onConnected builds the request and
 * starts a settings check, whose LocationSettingsCallback starts updates. The first fix in
 * onLocationChanged stops the updates and posts a LocationEvent that the tabs receive on the bus.
 * Request codes 0 (permission), 90 (settings dialog) and 1000 (Play Services dialog) connect the
 * asynchronous steps.
 */
package com.syvefen.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.google.android.gms.location.LocationSettingsRequest;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.BusProvider;
import com.syvefen.util.MediaFeedView;

import java.util.List;

public class NearbyFragment extends BaseFragment implements
        ConnectionCallbacks,
        OnConnectionFailedListener,
        LocationListener,
        MediaFeedView {

    private static final String TAG = NearbyFragment.class.getSimpleName();
    /**
     * TabSetupListener and getCurrentFragment read this; it stays null until setupViewPager runs.
     */
    ViewPager viewPager;
    /**
     * The titles are in tab order (media, users, places), and NearbyPagerAdapter.getPageTitle
     * reads them by position.
     */
    String[] tabTitles;
    private NearbyPagerAdapter pagerAdapter;
    /**
     * This field is package-private so LocationSettingsCallback can request updates on it. Each
     * connectApi call replaces it with a newly built client.
     */
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    /** Set while location updates run and no fix has come. */
    boolean awaitingFix;


    public static NearbyFragment newInstance() {
        return new NearbyFragment();
    }

    public NearbyFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby, container, false);

        initToolbar(view);

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {

            // Request code 1000 brings the dialog's answer back to onActivityResult, which then
            // repeats the permission step below.
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1000).show();

        } else {

            // Without the permission the view is returned with no pager;
            // onRequestPermissionsResult builds it later on getView().
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                connectApi();
                setupViewPager(view);

            } else {

              FragmentCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }

        return view;
    }

    private void connectApi() {

        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Connecting is asynchronous, and the work continues in onConnected or onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // On OK, a new client is built, so onConnected checks the settings again. Cancel
            // leaves the screen, and any other result is ignored.
            case 90:

                switch (resultCode) {

                    case Activity.RESULT_OK:
                        connectApi();
                        break;

                    case Activity.RESULT_CANCELED:
                        getActivity().onBackPressed();
                        break;
                }

                break;

            case 1000:

                // Play Services is there now, so the screen goes on as onCreateView does.
                if (resultCode == Activity.RESULT_OK) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        connectApi();
                        setupViewPager(getView());
                    } else {
                        FragmentCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    }
                }

                break;
        }
    }

    @Override
    public void onPause() {

        // awaitingFix is left as it is, so if no fix has come yet, onResume reconnects and the
        // settings check and the update request run again.
        if (apiClient != null && apiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(false));
        // A fix still awaited when onPause disconnected is asked for again.
        if (awaitingFix && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Updates come at a 1000 ms interval with balanced power accuracy. The settings check
        // below decides whether this request can run, and LocationSettingsCallback then starts it.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                .setResultCallback(new LocationSettingsCallback(this));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used. Clearing the flag keeps onResume from reconnecting, and
        // removing updates stops further events. The tabs receive the event through their
        // @Subscribe methods while they are registered, between their onStart and onStop.
        awaitingFix = false;
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        BusProvider.getBus().post(new LocationEvent(location));
    }

    private void initToolbar(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setToolbarTitle(R.string.nearby);
        setupToolbar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // 0 is the code that onCreateView and onActivityResult use; results for any other code are
        // ignored.
        if (requestCode == 0) {

            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectApi();
                setupViewPager(getView());
            } else {
                // A denial or an empty result leaves the screen instead of showing tabs that have
                // no location.
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * getChildFragmentManager exists on android.app.Fragment only from API 17, which this
     * annotation covers.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupViewPager(View view) {

        // These titles must be filled in before the adapter is created, because the adapter reads
        // them.
        tabTitles = new String[]{
                getString(R.string.nearby_media),
                getString(R.string.nearby_users),
                getString(R.string.nearby_places)
        };

        pagerAdapter = new NearbyPagerAdapter(this, getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With three tabs, a limit of 2 keeps all of them attached whichever page is shown, so
        // each tab's onStart registration on the bus stays in force.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        // The TabLayout is linked just before the pager's first draw; the listener then removes
        // itself, so this happens once.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new TabSetupListener(this, view));
    }

    @Override
    public RecyclerView getRecyclerView() {
        // The call is delegated to the shown tab when that tab implements MediaFeedView; otherwise
        // the result is null.
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment instanceof MediaFeedView) {
            return ((MediaFeedView) currentFragment).getRecyclerView();
        }

        return null;
    }

    @Override
    public List<Media> getMediaList() {
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment instanceof MediaFeedView) {
            return ((MediaFeedView) currentFragment).getMediaList();
        }

        return null;
    }

    private Fragment getCurrentFragment() {

        // This needs setupViewPager to have run. getItem returns the adapter's stored instance,
        // not a new one.
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }
}
