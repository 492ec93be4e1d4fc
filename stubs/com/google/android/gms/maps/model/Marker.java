// Stand-in for Google Play services maps (not served / needs the Play services app): a marker
// added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
