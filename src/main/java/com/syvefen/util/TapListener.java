/*
 * Base listener whose empty methods let callers override only the callbacks they need.
 */
package com.syvefen.util;

public class TapListener {
	public void onDoubleTapAnimationEnd() {
	}

	public void onTap() {
	}
}
