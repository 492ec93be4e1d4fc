/*
 * Clips a view to a circle on Lollipop and newer by setting an oval outline from the top-left
 * corner whose width and height both equal the view's height.
 */
package com.syvefen.util;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Gives view a circular shape
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        int diameter;
        diameter = view.getHeight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            outline.setOval(0, 0, diameter, diameter);
        }
    }
}
