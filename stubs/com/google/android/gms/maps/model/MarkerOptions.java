// Stand-in for Google Play services maps (not served / needs the Play services app): the
// description of a marker to add to a GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
