/*
 * Reads display and interaction preferences from the app's default SharedPreferences, taking each
 * key and default value from string, boolean and integer resources. Theme checks compare the
 * stored theme string against resource values, and getTheme uses them to swap a base style for its
 * dark or light counterpart.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvefen.BuildConfig;
import com.syvefen.R;

/**
 * Reads user preferences
 */
public class Settings {

    private static SharedPreferences getPreferences(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isDoubleTapToLikeEnabled(Context context) {

        return getPreferences(context).getBoolean(
                context.getString(R.string.pref_double_tap_to_like_key),
                context.getResources().getBoolean(R.bool.pref_double_tap_to_like_default));
    }

    public static boolean isColoredNavigationBarEnabled(Context context) {

        // The ternary binds after ||, so the free flavor or a dark theme returns false without
        // reading the stored value; otherwise the stored preference, or its resource default,
        // decides.
        return "free".equals(BuildConfig.FLAVOR) || isDarkTheme(context) ? false :
                getPreferences(context).getBoolean(
                        context.getString(R.string.pref_colored_navigation_bar_key),
                        context.getResources().getBoolean(R.bool.pref_colored_navigation_bar_default));
    }

    public static boolean canUseFullWidthCards(Context context) {

        // Depends on the feed_columns resource, which can differ by device configuration; only a
        // value of exactly 1 allows full width cards.
        return context.getResources().getInteger(R.integer.feed_columns) == 1;
    }

    public static boolean isFullWidthCardsEnabled(Context context) {

        // Full width cards only on single column layout
        return canUseFullWidthCards(context) && getPreferences(context).getBoolean(
                context.getString(R.string.pref_full_width_cards_key),
                context.getResources().getBoolean(R.bool.pref_full_width_cards_default));
    }

    /**
     * Dark is checked before light. Within each branch the three known base styles map to their
     * matching variants and any other id falls back to the plain dark or light style, e.g. the
     * drawer base style becomes the dark drawer style.
     */
    public static int getTheme(Context context, int defaultStyleResId) {

        if (isDarkTheme(context)) {
            switch (defaultStyleResId) {
                case R.style.Theme_Instagram_Drawer:
                    return R.style.Theme_Instagram_Dark_Drawer;
                case R.style.Theme_Instagram_TransparentStatusBar:
                    return R.style.Theme_Instagram_Dark_TransparentStatusBar;
                case R.style.Theme_Instagram_TranslucentStatusBar:
                    return R.style.Theme_Instagram_Dark_TranslucentStatusBar;
                default:
                    return R.style.Theme_Instagram_Dark;
            }
        } else if (isLightTheme(context)) {
            switch (defaultStyleResId) {
                case R.style.Theme_Instagram_Drawer:
                    return R.style.Theme_Instagram_Light_Drawer;
                case R.style.Theme_Instagram_TransparentStatusBar:
                    return R.style.Theme_Instagram_Light_TransparentStatusBar;
                case R.style.Theme_Instagram_TranslucentStatusBar:
                    return R.style.Theme_Instagram_Light_TranslucentStatusBar;
                default:
                    return R.style.Theme_Instagram_Light;
            }
        }

        // Reached when the stored theme is neither the dark nor the light value, leaving the
        // caller's style unchanged.
        return defaultStyleResId;
    }

    public static boolean isDarkTheme(Context context) {

        // Falls back to the resource default when no theme is stored; the match below is an exact,
        // case-sensitive string comparison.
        String theme = getPreferences(context).getString(
                context.getString(R.string.pref_theme_key),
                context.getString(R.string.pref_theme_default));
        return context.getString(R.string.pref_theme_dark).equals(theme);
    }

    public static boolean isLightTheme(Context context) {

        String theme = getPreferences(context).getString(
                context.getString(R.string.pref_theme_key),
                context.getString(R.string.pref_theme_default));

        return context.getString(R.string.pref_theme_light).equals(theme);
    }
}
