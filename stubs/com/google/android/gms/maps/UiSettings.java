// Stand-in for Google Play services maps (not served / needs the Play services app): the map's
// controls; a map that draws nothing has none to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
