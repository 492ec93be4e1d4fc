/*
 * Gives a view a circular outline whose diameter is the view's height, anchored at the top-left
 * corner, so a view wider than it is tall gets a circle flush left.
 */
package com.syvefen.util;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CircleOutlineProvider extends ViewOutlineProvider {

	public CircleOutlineProvider() {
	}

	@Override
	public void getOutline(View view, Outline outline) {
		int diameter = view.getHeight();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			outline.setOval(0, 0, diameter, diameter);
		}
	}

}
