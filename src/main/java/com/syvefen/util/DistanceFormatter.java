/*
 * Turns a distance in meters into a short label: 1530 gives "1.5 km", 2000 "2 km", 456 "400 m",
 * and anything below 100 "100 m".
 */
package com.syvefen.util;

import java.text.DecimalFormat;

public class DistanceFormatter {

	public static String formatDistance(float distance) {
		if (distance >= 1000) {
			DecimalFormat format = new DecimalFormat("0.#");
			return format.format(distance / 1000) + " km";
		} else if (distance < 100) {
			return "100 m";
		} else {
			int meters = ((int) distance / 100) * 100;
			return meters + " m";
		}
	}

}
