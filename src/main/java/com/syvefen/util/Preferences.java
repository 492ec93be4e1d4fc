/*
 * Reads user settings from the default SharedPreferences, where each preference key and its
 * default value come from app resources rather than constants. Some answers combine several
 * sources: full-width cards apply only when the feed_columns resource is 1, and the navigation bar
 * and style choices depend on the stored theme. getThemedStyle turns a base style id into its dark
 * or light variant according to the theme setting.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvefen.free.R;

/**
 * Utility class to easily retrieve the value of user preferences throughout the app
 * and to apply some preferences to android features like themes and the navigation bar.
 */
public class Preferences {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}


	/**
	 * When the user has never changed the setting, the resource default decides.
	 */
	public static boolean isDoubleTapToLikeEnabled(Context c) {
		SharedPreferences preferences = getPreferences(c);
		String key = c.getString(R.string.pref_double_tap_to_like_key);
		boolean defaultValue = c.getResources().getBoolean(R.bool.pref_double_tap_to_like_default);
		return preferences.getBoolean(key, defaultValue);
	}

	public static boolean isColoredNavigationBar(Context context) {
		if ("free".equals("free")) {
			return false;
		} else if (Preferences.isDarkTheme(context)) {
			return false;
		} else {
			Context c = context;
			SharedPreferences preferences = getPreferences(c);
			String key = c.getString(R.string.pref_colored_navigation_bar_key);
			boolean defaultValue = c.getResources().getBoolean(R.bool.pref_colored_navigation_bar_default);
			return preferences.getBoolean(key, defaultValue);
		}
	}

	public static boolean isSingleColumnFeed(Context c) {
		// Reads a resource, not a user setting, so the answer can differ by device configuration.
		return c.getResources().getInteger(R.integer.feed_columns) == 1;
	}

	public static boolean isFullWidthCards(Context c) {
		// In a multi-column feed the stored preference is ignored and the result is always false.
		if (Preferences.isSingleColumnFeed(c)) {
			SharedPreferences preferences = getPreferences(c);
			String key = c.getString(R.string.pref_full_width_cards_key);
			boolean defaultValue = c.getResources().getBoolean(R.bool.pref_full_width_cards_default);
			return preferences.getBoolean(key, defaultValue);
		} else {
			return false;
		}
	}

	public static boolean areNotificationsEnabled(Context c) {
		SharedPreferences preferences = getPreferences(c);
		String key = c.getString(R.string.pref_notifications_key);
		boolean defaultValue = c.getResources().getBoolean(R.bool.pref_notifications_enabled);
		return preferences.getBoolean(key, defaultValue);
	}

	public static int getNotificationIntervalMillis(Context c) {
		SharedPreferences preferences = getPreferences(c);
		String key = c.getString(R.string.pref_notification_interval_key);
		String defaultValue = c.getResources().getString(R.string.pref_notification_interval_default);
		// The value is stored as a string of minutes, as list preferences keep their entries as
		// strings.
		String intervalString = preferences.getString(key, defaultValue);
		// A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
		int intervalMinutes = Integer.valueOf(intervalString);
		// For example, "15" gives 15 * 60000 = 900000; because the math is in int, anything above
		// 35791 minutes overflows.
		return intervalMinutes * 1000 * 60;	// milliseconds
	}


	public static int getThemedStyle(Context c, int styleDefault) {
		int themedStyle;
		if (isDarkTheme(c)) {
			// Dark wins over light; a style id not listed falls back to the plain dark theme.
			switch (styleDefault) {
				case R.style.Theme_Instagram_Drawer: themedStyle = R.style.Theme_Instagram_Dark_Drawer; break;
				case R.style.Theme_Instagram_TranslucentStatusBar: themedStyle = R.style.Theme_Instagram_Dark_TranslucentStatusBar; break;
				case R.style.Theme_Instagram_TransparentStatusBar: themedStyle = R.style.Theme_Instagram_Dark_TransparentStatusBar; break;
				default: themedStyle = R.style.Theme_Instagram_Dark; break;
			}
		} else if (isLightTheme(c)) {
			// Same mapping for the light theme, with the plain light theme as the fallback.
			switch (styleDefault) {
				case R.style.Theme_Instagram_Drawer: themedStyle = R.style.Theme_Instagram_Light_Drawer; break;
				case R.style.Theme_Instagram_TranslucentStatusBar: themedStyle = R.style.Theme_Instagram_Light_TranslucentStatusBar; break;
				case R.style.Theme_Instagram_TransparentStatusBar: themedStyle = R.style.Theme_Instagram_Light_TransparentStatusBar; break;
				default: themedStyle = R.style.Theme_Instagram_Light; break;
			}
		} else {
			themedStyle = styleDefault;	// no custom theme selected
		}
		return themedStyle;
	}

	public static boolean isDarkTheme(Context c) {
		SharedPreferences preferences = getPreferences(c);
		String key = c.getString(R.string.pref_theme_key);
		String defaultValue = c.getString(R.string.pref_theme_default);
		String theme = preferences.getString(key, defaultValue);
		// True only when the stored value equals the dark entry string exactly; any other value,
		// including the light one, gives false.
		return c.getString(R.string.pref_theme_dark).equals(theme);
	}

	public static boolean isLightTheme(Context c) {
		SharedPreferences preferences = getPreferences(c);
		String key = c.getString(R.string.pref_theme_key);
		String defaultValue = c.getString(R.string.pref_theme_default);
		String theme = preferences.getString(key, defaultValue);
		return c.getString(R.string.pref_theme_light).equals(theme);
	}

}
