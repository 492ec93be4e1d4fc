// Stand-in for Google Play services location (not served / needs the Play services app): location
// updates. requestLocationUpdates hands the device's last known fix (from Android's LocationManager,
// providers gps, network, passive in that order) to the listener on the main looper, once; nothing
// when there is none. removeLocationUpdates cancels a fix not yet handed on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> pending = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, final LocationListener listener) {
        final Context context = client.getContext();
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                Location location = lastKnownLocation(context);
                if (location != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        removeLocationUpdates(client, listener);
        pending.put(listener, delivery);
        handler.post(delivery);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            LocationListener listener) {
        Runnable delivery = pending.remove(listener);
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not allowed or not present: try the next one
            }
        }
        return null;
    }
}
