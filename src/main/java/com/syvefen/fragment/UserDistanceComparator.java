/*
 * Orders users by the distance that NearbyUsersFragment.showUsers stored on each User, nearest
 * first. Equal distances compare as 0, so Collections.sort keeps their existing order.
 */
package com.syvefen.fragment;

import com.syvefen.model.User;

import java.util.Comparator;

class UserDistanceComparator implements Comparator<User> {

    final NearbyUsersFragment fragment;

    UserDistanceComparator(NearbyUsersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(User lhs, User rhs) {
        return compareDistance(lhs, rhs);
    }

    public int compareDistance(User lhs, User rhs) {

        if (lhs.distance > rhs.distance) {
            return 1;

        } else if (lhs.distance < rhs.distance) {
            return -1;

        } else {
            return 0;
        }
    }
}
