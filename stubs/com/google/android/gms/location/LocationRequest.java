// Stand-in for Google Play services location (not served / needs the Play services app): the wished
// interval and priority of location updates (the stand-in hands on one fix whatever they are).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
