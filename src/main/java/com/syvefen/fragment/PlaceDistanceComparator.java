/*
 * Orders place tags by the distance that NearbyPlacesFragment.showPlaces stored on each place,
 * nearest first. Equal distances compare as 0, so Collections.sort keeps their existing order. The
 * fragment is only held, not read.
 */
package com.syvefen.fragment;

import com.syvefen.view.LocationTag;

import java.util.Comparator;

class PlaceDistanceComparator implements Comparator<LocationTag> {

    final NearbyPlacesFragment fragment;

    PlaceDistanceComparator(NearbyPlacesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(LocationTag lhs, LocationTag rhs) {
        return compareDistance(lhs, rhs);
    }

    public int compareDistance(LocationTag lhs, LocationTag rhs) {

        if (lhs.location.distance > rhs.location.distance) {
            return 1;

        } else if (lhs.location.distance < rhs.location.distance) {
            return -1;

        } else {
            return 0;
        }
    }
}
