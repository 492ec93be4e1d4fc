/*
 * Reads values from the current theme and applies theme-aware colours to the navigation bar and to
 * snackbars. The choices depend on the Preferences flags for a coloured navigation bar and a light
 * theme.
 */
package com.syvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.syvefen.free.R;

public class ThemeUtils {

    public static int getThemeAttrData(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs true follows attribute references to the final value, so a colour attribute
        // yields the colour int; an unresolved attribute leaves data at 0.
        theme.resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    /**
     * Returns the resource id the attribute points to, or 0 when it has none; the TypedArray is
     * recycled before returning.
     */
    public static int getThemeAttrResourceId(Context context, int id) {
        int[] attrs = new int[] { id };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        int resourceId = a.getResourceId(0, 0);
        a.recycle();
        return resourceId;
    }

    public static void applyDefaultNavigationBarColor(Activity activity) {
        applyNavigationBarColor(activity, 0);
    }

    /**
     * Acts only on Lollipop and later, where windows have setNavigationBarColor. A color of 0
     * means the theme's colorPrimaryDark, so full transparency cannot be requested; with the
     * preference off the bar is black whatever color is.
     */
    public static void applyNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Preferences.isColoredNavigationBar(activity)) {
                int navigationBarColor = color != 0 ? color :
                        getThemeAttrData(activity, R.attr.colorPrimaryDark);
                activity.getWindow().setNavigationBarColor(navigationBarColor);
            } else {
                activity.getWindow()
                        .setNavigationBarColor(activity.getResources().getColor(android.R.color.black));
            }
        }
    }

    public static void styleSnackbar(Snackbar snackbar) {
        // On the light theme this swaps the background, makes the message text dark grey if its
        // view is found, and uses colorPrimary for the action; otherwise only the action colour
        // changes, to blue_light.
        if (Preferences.isLightTheme(snackbar.getView().getContext())) {

            View view = snackbar.getView();
            view.setBackgroundResource(R.color.image_background);
            TextView text = (TextView) view.findViewById(R.id.snackbar_text);
            if (text != null) {
                text.setTextColor(Color.parseColor("#333333"));
            }
            snackbar.setActionTextColor(getThemeAttrData(snackbar.getView().getContext(),
                    R.attr.colorPrimary));

        } else {
            snackbar.setActionTextColor(
                    ContextCompat.getColor(snackbar.getView().getContext(), R.color.blue_light));
        }
    }

}
