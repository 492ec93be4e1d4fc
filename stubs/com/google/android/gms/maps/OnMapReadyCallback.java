// Stand-in for Google Play services maps (not served / needs the Play services app): told when
// MapView's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
