/*
 * Formats the gap between two timestamps as an abbreviated count in the largest fitting unit, from
 * seconds up to weeks, using plural string resources; gaps of five weeks or more go to the
 * DateUtils relative formatter instead.
 */
package com.syvefen.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.syvefen.free.R;

public class RelativeTimeFormatter {

	public static CharSequence formatRelativeTime(Context context, long time, long now) {
		// abs lets past and future times share one format; values are truncated, so a gap of 90
		// minutes shows as 1 hour.
		long duration = Math.abs(now - time);

		long value;
		int pluralId;
		// The resolution stays at one second, so every resolution check holds and the duration
		// alone picks the unit.
		long resolution = DateUtils.SECOND_IN_MILLIS;
		if (duration < DateUtils.MINUTE_IN_MILLIS && resolution < DateUtils.MINUTE_IN_MILLIS) {
			value = duration / DateUtils.SECOND_IN_MILLIS;
			pluralId = R.plurals.abbrev_num_seconds_ago;
		} else if (duration < DateUtils.HOUR_IN_MILLIS && resolution < DateUtils.HOUR_IN_MILLIS) {
			value = duration / DateUtils.MINUTE_IN_MILLIS;
			pluralId = R.plurals.abbrev_num_minutes_ago;
		} else if (duration < DateUtils.DAY_IN_MILLIS && resolution < DateUtils.DAY_IN_MILLIS) {
			value = duration / DateUtils.HOUR_IN_MILLIS;
			pluralId = R.plurals.abbrev_num_hours_ago;
		} else if (duration < DateUtils.WEEK_IN_MILLIS && resolution < DateUtils.WEEK_IN_MILLIS) {
			value = duration / DateUtils.DAY_IN_MILLIS;
			pluralId = R.plurals.abbrev_num_days_ago;
		} else if (duration < DateUtils.WEEK_IN_MILLIS * 5L && resolution < DateUtils.WEEK_IN_MILLIS * 5L) {
			value = duration / DateUtils.WEEK_IN_MILLIS;
			pluralId = R.plurals.abbrev_num_weeks_ago;
		} else {
			return DateUtils.getRelativeTimeSpanString(time, now, resolution, DateUtils.FORMAT_ABBREV_RELATIVE);
		}

		// The int value picks the plural form, and String.format then writes the long value into
		// that string.
		String translation = context.getResources().getQuantityString(pluralId, (int) value);
		return String.format(translation, value);
	}

}
