/*
 * Acts on the result of NearbyFragment's location-settings check, using that fragment's client,
 * request and flag. When the settings already allow the request, it starts location updates with
 * the fragment as listener. When the user can change the settings, it shows the system dialog, and
 * NearbyFragment.onActivityResult handles the answer under request code 90. Any other status code
 * falls through the switch and nothing happens.
 */
package com.syvefen.fragment;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

class LocationSettingsCallback
        implements ResultCallback<LocationSettingsResult> {

    final NearbyFragment fragment;

    LocationSettingsCallback(NearbyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(LocationSettingsResult result) {

        Status status = result.getStatus();

        switch (status.getStatusCode()) {

            case LocationSettingsStatusCodes.SUCCESS:
                // This is set before updates start. If the screen pauses before the first fix,
                // onResume then reconnects, which runs the settings check and this callback again.
                fragment.awaitingFix = true;
                LocationServices.FusedLocationApi.requestLocationUpdates(fragment.apiClient,
                        fragment.locationRequest, fragment);
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                try {
                    // The 90 must match the case in NearbyFragment.onActivityResult, which
                    // rebuilds the client on OK and leaves the screen on cancel.
                    status.startResolutionForResult(fragment.getActivity(), 90);
                } catch (IntentSender.SendIntentException e) {
                    // the settings dialog could not be shown; nothing else to do
                }

                break;
        }
    }
}
