/*
 * Holds one Otto Bus for the whole process, shared by every getBus caller.
 */
package com.syvefen.util;

import com.squareup.otto.Bus;

public final class BusProvider {

	private static final Bus bus = new Bus();

	public static Bus getBus() {
		return bus;
	}

}
