/*
 * Formats a distance in meters: 1000 and above as kilometers with at most one decimal, below that
 * rounded down to hundreds (250 gives "200 m"), and never less than "100 m".
 */
package com.syvefen.util;

import java.text.DecimalFormat;

public class GeoUtils {

    public static String getFormattedDistance(float dist) {
        String formatted;

        if (dist >= 1000) {
            formatted = new DecimalFormat("0.#").format(dist / 1000) + " km";
        } else if (dist < 100) {
            formatted = 100 + " m";
        } else {
            formatted = ((int) dist / 100 * 100) + " m";
        }
        return formatted;
    }

}
