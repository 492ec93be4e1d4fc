package com.syvefen.util;

import com.squareup.a.b_2;

/**
 * One instance for the whole process; every caller of getBus gets the same object.
 */
public final class BusProvider {

	private static final b_2 bus = new b_2();

	public static b_2 getBus() {
		return bus;
	}

}
