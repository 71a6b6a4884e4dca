/*
 * Splits time into fixed seven-day weeks counted from epochStart and into local calendar days, and
 * formats their bounds for display. WeekRange snaps any instant to the start of its week with
 * modular arithmetic on milliseconds, while DayRange rebuilds local midnights from calendar
 * fields. Both build their neighbouring ranges and compare by their two bounds. Formatting uses an
 * English pattern for other locales, and otherwise a pattern read from string resources through
 * AppModel's context.
 */
package com.yy.pomodoro.util;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {
	/* 起始日期, 9月1日, 2014年 */
	public static final long epochStart;
	static {
		// The deprecated Date constructor counts years from 1900 and months from zero, and reads
		// the fields in the default time zone.
		epochStart = new Date(114, 8, 1, 0, 0).getTime();
	}

	public static final class WeekRange implements Serializable {
		private final long weekStart;
		private final long weekEnd;

		public WeekRange(long currentTime) {
			// Java's % keeps the sign of the dividend, so instants before epochStart give a
			// negative remainder, and the next line adds a week to bring it into [0, week).
			// Example: one day before epochStart gives -1 day, then 6 days, so weekStart is
			// epochStart minus 7 days.
			long remainder = (currentTime - epochStart) % DateUtils.MILLIS_PER_WEEK;
			remainder = (remainder < 0) ? remainder + DateUtils.MILLIS_PER_WEEK : remainder;
			this.weekStart = currentTime - remainder;
			// weekEnd is inclusive: it is the last millisecond of the week.
			this.weekEnd = this.weekStart + DateUtils.MILLIS_PER_WEEK - 1;
		}

		public final long getWeekStart() {
			return weekStart;
		}

		public final long getWeekEnd() {
			return weekEnd;
		}

		public final WeekRange previousWeek() {
			return new WeekRange(weekStart - DateUtils.MILLIS_PER_WEEK);
		}

		public final WeekRange nextWeek() {
			return new WeekRange(weekStart + DateUtils.MILLIS_PER_WEEK);
		}

		@Override
		public final boolean equals(Object that) {
			if (that instanceof WeekRange) {
				WeekRange t = (WeekRange) that;
				return t.weekStart == this.weekStart && t.weekEnd == this.weekEnd;
			}
			return false;
		}

		@Override
		public final int hashCode() {
			// Keeps only the low 32 bits of weekStart; equal ranges share weekStart, so this
			// agrees with equals.
			return (int) weekStart;
		}

		@Override
		public final String toString() {
			return String.format("[Week startTime: %d, endTime: %d]", weekStart, weekEnd);
		}
	}

	public static String formatWeekStart(WeekRange weekRange) {
		return formatDateWithYear(weekRange.getWeekStart());
	}

	public static String formatWeekEnd(WeekRange weekRange) {
		long time = weekRange.getWeekEnd();
		SimpleDateFormat format;
		if (LocaleUtils.isOtherLocale())
			format = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
		else
			format = new SimpleDateFormat(AppModel.INSTANCE.getContext().getString(R.string.end_date_format));
		return format.format(time);
	}

	private static String formatDateWithYear(long time) {
		SimpleDateFormat format;
		if (LocaleUtils.isOtherLocale())
			format = new SimpleDateFormat("yyyy MMM dd", Locale.ENGLISH);
		else
			format = new SimpleDateFormat(AppModel.INSTANCE.getContext().getString(R.string.start_date_format));
		return format.format(time);
	}

	public static final class DayRange {
		private final long dayStart;
		private final long dayEnd;

		public DayRange(long currentTime) {
			Date date = new Date(currentTime);
			// Local midnight of the given day; dayEnd is the local midnight of the next day.
			this.dayStart = new Date(date.getYear(), date.getMonth(), date.getDate()).getTime();
			// Adding one to the day rolls over month and year ends, e.g. 31 December gives 1
			// January of the next year. Because the bounds are local midnights, a day can be 23 or
			// 25 hours long across a clock change.
			this.dayEnd = new Date(date.getYear(), date.getMonth(), date.getDate() + 1).getTime();
		}

		public final long getDayStart() {
			return dayStart;
		}

		public final long getDayEnd() {
			return dayEnd;
		}

		public final int getDayOfWeek() {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(dayStart));
			// Returns a Calendar constant from SUNDAY (1) to SATURDAY (7), taken in the default
			// time zone.
			return c.get(Calendar.DAY_OF_WEEK);
		}

		@Override
		public final String toString() {
			return DateUtils2.formatDateWithYear(dayStart);
		}

		@Override
		public final boolean equals(Object that) {
			if (that instanceof DayRange) {
				DayRange t = (DayRange) that;
				return t.dayStart == this.dayStart && t.dayEnd == this.dayEnd;
			}
			return false;
		}

		@Override
		public final int hashCode() {
			// Matches equals because dayEnd is derived from dayStart alone.
			return (int) dayStart;
		}

		public final DayRange nextDay() {
			return new DayRange(this.dayEnd);
		}

		public final DayRange previousDay() {
			// One millisecond before this day's midnight falls in the previous local day, whatever
			// that day's length.
			return new DayRange(this.dayStart - 1);
		}
	}

	public static int toMinutes(long milsSecond) {
		// Integer division truncates toward zero, e.g. 119999 ms gives 1 minute.
		return (int) (milsSecond / DateUtils.MILLIS_PER_MINUTE);
	}
}
