/*
 * Carries one location fix from NearbyFragment over the bus to the nearby tabs.
 */
package com.syvefen.fragment;

import android.location.Location;

public class LocationEvent {

    public Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }
}
