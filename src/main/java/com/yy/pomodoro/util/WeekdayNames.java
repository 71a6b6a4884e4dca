/*
 * Turns Calendar day-of-week constants, SUNDAY (1) to SATURDAY (7), into localized names from
 * string resources. It returns either the plain day name or its "every" form, and any other value
 * gives an empty string. Strings are read through AppModel's context.
 */
package com.yy.pomodoro.util;

import android.content.Context;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

import java.util.Calendar;

public final class WeekdayNames {
	/**
	 * Gives the repeating form, e.g. Calendar.MONDAY (2) yields the every_monday string.
	 */
	public static String getEveryWeekdayName(int dayOfWeek) {
		String name = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			name += getStringResource(R.string.every_sunday);
			break;
		case Calendar.MONDAY:
			name += getStringResource(R.string.every_monday);
			break;
		case Calendar.TUESDAY:
			name += getStringResource(R.string.every_tuesday);
			break;
		case Calendar.WEDNESDAY:
			name += getStringResource(R.string.every_wednesday);
			break;
		case Calendar.THURSDAY:
			name += getStringResource(R.string.every_thursday);
			break;
		case Calendar.FRIDAY:
			name += getStringResource(R.string.every_friday);
			break;
		case Calendar.SATURDAY:
			name += getStringResource(R.string.every_saturday);
			break;
		}
		return name;
	}

	/**
	 * Same mapping with the plain day names; it takes the values DayRange.getDayOfWeek returns.
	 */
	public static String getWeekdayName(int dayOfWeek) {
		String name = ""; 
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			name += getStringResource(R.string.sunday);
			break;
		case Calendar.MONDAY:
			name += getStringResource(R.string.monday);
			break;
		case Calendar.TUESDAY:
			name += getStringResource(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			name += getStringResource(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			name += getStringResource(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			name += getStringResource(R.string.friday);
			break;
		case Calendar.SATURDAY:
			name += getStringResource(R.string.saturday);
			break;
		}
		return name;
	}

	/**
	 * Reads through AppModel.INSTANCE's context, so AppModel must hold a context before either
	 * lookup runs.
	 */
	private static String getStringResource(int resource) {
		Context context = AppModel.INSTANCE.getContext();
		return context.getString(resource);
	}
}
