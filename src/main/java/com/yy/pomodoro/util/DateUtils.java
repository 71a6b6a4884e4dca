/*
 * Date helpers for the app's timekeeping, built on local time and millisecond timestamps. DayRange
 * and WeekRange are immutable value types for one local day or one fixed-length week, stepped with
 * next and previous and compared by their bounds. Date text is formatted with an English pattern
 * when LocaleUtils.isOtherLocale is true, else with a pattern read from string resources through
 * the AppModel context, which must be available at that point. The lunar-calendar, holiday and
 * day-key helpers pass their work to CalendarDate, CalendarUtils and DateUtil.
 */
package com.yy.pomodoro.util;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public final class DateUtils {
    /**
     * A single calendar day in local time. Start is midnight of the day that holds the given
     * instant, and end is exclusive, the local midnight that starts the following day.
     */
    public static final class DayRange {
        private final long startMillis;
        private final long endMillis;

        /**
         * Building the bounds from year, month and day fields rather than adding MILLIS_PER_DAY
         * keeps them on local midnight, even on days that are not 24 hours long; getDate() + 1
         * rolls past month end, so a time on 31 January ends at local midnight of 1 February.
         */
        @SuppressWarnings("deprecation")
        public DayRange(long millis) {
            Date d = new Date(millis);
            startMillis = new Date(d.getYear(), d.getMonth(), d.getDate()).getTime();
            endMillis = new Date(d.getYear(), d.getMonth(), d.getDate() + 1).getTime();
        }

        public final long getStartMillis() {
            return startMillis;
        }

        public final long getEndMillis() {
            return endMillis;
        }

        @Override
        public final String toString() {
            return formatStartDate(startMillis);
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof DayRange)) {
                return false;
            }
            DayRange other = (DayRange) obj;
            return other.startMillis == this.startMillis
                    && other.endMillis == this.endMillis;
        }

        /**
         * Only startMillis is hashed, which still agrees with equals, because equal ranges have
         * equal starts.
         */
        @Override
        public final int hashCode() {
            return (int) (startMillis ^ (startMillis >>> 32));
        }

        /**
         * endMillis is already the first instant of the following day, so it lands in that day.
         */
        public final DayRange next() {
            return new DayRange(endMillis);
        }

        /**
         * One millisecond before local midnight falls in the prior day, whatever that day's
         * length.
         */
        public final DayRange previous() {
            return new DayRange(startMillis - 1);
        }

        public final boolean isBefore(DayRange dayRange) {
            return startMillis < dayRange.startMillis;
        }
    }

    /**
     * 每周开始的时间为星期一
     */
    public static final long WEEK_ORIGIN = new Date(114, 8, 1, 0, 0).getTime();
    public static final long MILLIS_PER_MINUTE = 60 * 1000;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    public static final long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;

    public static final class WeekRange implements Serializable {
        private final long startMillis;
        private final long endMillis;

        /**
         * The offset from WEEK_ORIGIN, taken modulo one week, is how far millis lies into its
         * week. Java's % keeps the dividend's sign, so a time before the origin gives a negative
         * remainder that must be moved up by a week. For example, millis = WEEK_ORIGIN - 1 gives d
         * = -1, then MILLIS_PER_WEEK - 1, so the start is WEEK_ORIGIN - MILLIS_PER_WEEK. Bounds
         * are fixed multiples of MILLIS_PER_WEEK from the origin, not recomputed from local
         * calendar fields.
         */
        public WeekRange(long millis) {
            long d = (millis - DateUtils.WEEK_ORIGIN) % DateUtils.MILLIS_PER_WEEK;
            if (d < 0) {
                d += DateUtils.MILLIS_PER_WEEK;
            }
            this.startMillis = millis - d;
            // Unlike DayRange, the end here is inclusive: the last millisecond of the week.
            this.endMillis = this.startMillis + MILLIS_PER_WEEK - 1;
        }

        public final long getStartMillis() {
            return startMillis;
        }

        public final long getEndMillis() {
            return endMillis;
        }

        /**
         * Any time inside the target week gives the same range, so stepping from startMillis by a
         * whole week is enough.
         */
        public final WeekRange previous() {
            return new WeekRange(startMillis - MILLIS_PER_WEEK);
        }

        public final WeekRange next() {
            return new WeekRange(startMillis + MILLIS_PER_WEEK);
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof WeekRange)) {
                return false;
            }
            WeekRange weekRange = (WeekRange) obj;
            return weekRange.startMillis == this.startMillis
                    && weekRange.endMillis == this.endMillis;
        }

        @Override
        public final int hashCode() {
            // The cast keeps only the low 32 bits of the start; equal ranges still hash alike.
            return (int) startMillis;
        }

        @Override
        public final String toString() {
            return String.format("[Week startTime: %d, endTime: %d]", startMillis, endMillis);
        }
    }

    public static String formatWeekStart(WeekRange weekRange) {
        return formatStartDate(weekRange.getStartMillis());
    }

    /**
     * The end is the week's last millisecond, so the text shows the last day of the week, not the
     * day after it.
     */
    public static String formatWeekEnd(WeekRange weekRange) {
        final long millis = weekRange.getEndMillis();
        final SimpleDateFormat sdf;
        if (LocaleUtils.isOtherLocale()) {
            sdf = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat(AppModel.INSTANCE.getContext().getString(R.string.end_date_format));
        }
        return sdf.format(millis);
    }

    /**
     * Get today's date string
     */
    public static String getTodayDate() {
        Date date = new Date();
        // A new formatter is built for each call because SimpleDateFormat instances keep mutable
        // state; the default time zone and locale apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Get day of week, this value ranges from 1 to 7
     */
    public static int getDayOfWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static String formatStartDate(long millis) {
        final SimpleDateFormat sdf;
        if (LocaleUtils.isOtherLocale()) {
            sdf = new SimpleDateFormat("yyyy MMM dd", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat(AppModel.INSTANCE.getContext().getString(R.string.start_date_format));
        }
        return sdf.format(millis);
    }

    /**
     * Convert time of day in the format of hh:mm to millisecond, stands for a
     * millisecond of today.
     */
    public static long parseTimeOfDay(String timeOfDay) {
        if (EmptyCheck.isEmpty(timeOfDay)) {
            return 0;
        }
        // Clearing every field below the day gives today's local midnight, the base the offset is
        // added to.
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        StringTokenizer tokenizer = new StringTokenizer(timeOfDay, ":");
        int hour = 0, minute = 0;
        if (tokenizer.hasMoreTokens()) {
            hour = Integer.parseInt(tokenizer.nextToken());
        }
        if (tokenizer.hasMoreTokens()) {
            minute = Integer.parseInt(tokenizer.nextToken());
        }
        return today.getTimeInMillis() + (hour * 60 + minute) * 60 * 1000;
    }

    public static final long DAY_IN_MILLIS = MILLIS_PER_DAY;

    /** The earliest year the calendar's pickers offer. */
    public static int getMinYear() {
        return 1901;
    }

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static Date now() {
        return new Date();
    }

    /** yyyy-MM-dd. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDate(Calendar date) {
        return formatDate(date.getTime());
    }

    /** yyyy-MM-dd and the weekday. */
    public static String formatFullDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd EEEE").format(date);
    }

    /** "Today" for today's date, else the date as formatDate gives it. */
    public static String getDayDesc(Date date) {
        if (CalendarUtils.isSameDay(toCalendar(date.getTime()), Calendar.getInstance())) {
            return AppModel.INSTANCE.getContext().getString(R.string.today);
        }
        return formatDate(date);
    }

    /** The day the app started on. */
    public static final CalendarDate today = new CalendarDate();

    public static int getYear(Calendar date) {
        return date.get(Calendar.YEAR);
    }

    /** The month counted from 1. */
    public static int getMonth(Calendar date) {
        return date.get(Calendar.MONTH) + 1;
    }

    public static int getDay(Calendar date) {
        return date.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether year and month (counted from 1) are this month. */
    public static boolean isCurrentMonth(int year, int month) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month;
    }

    /** Whether two days lie in the same week, weeks starting on Sunday. */
    public static boolean isSameWeek(Calendar a, Calendar b) {
        Calendar weekA = new CalendarDate(a.get(Calendar.YEAR), a.get(Calendar.MONTH), a.get(Calendar.DAY_OF_MONTH));
        weekA.add(Calendar.DATE, Calendar.SUNDAY - a.get(Calendar.DAY_OF_WEEK));
        Calendar weekB = new CalendarDate(b.get(Calendar.YEAR), b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH));
        weekB.add(Calendar.DATE, Calendar.SUNDAY - b.get(Calendar.DAY_OF_WEEK));
        return CalendarUtils.isSameDay(weekA, weekB);
    }

    /** The day key (DateUtil.formatDay) of a time. */
    public static String toCalendarDate(long millis) {
        return DateUtil.formatDay(new CalendarDate(new Date(millis)));
    }

    /** How the holiday table marks a day: EMPTY for an ordinary day. */
    public enum DayType {
        EMPTY, HOLIDAY, WORK
    }

    /**
     * Only the HOLIDAY and WORK codes of CalendarUtils.getHoliday map to their own types; any
     * other code gives EMPTY.
     */
    public static DayType getDayType(CalendarDate date) {
        switch (CalendarUtils.getHoliday(date)) {
            case CalendarUtils.HOLIDAY:
                return DayType.HOLIDAY;
            case CalendarUtils.WORK:
                return DayType.WORK;
            default:
                return DayType.EMPTY;
        }
    }

    public static boolean isToday(CalendarDate date) {
        return DateUtil.isToday(date);
    }

    public static boolean isWeekend(CalendarDate date) {
        // In Calendar numbering these are the two ends of the range, SUNDAY = 1 and SATURDAY = 7.
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /** The lunar labels of a day; the first is the one shown under it. */
    public static java.util.List<String> getLunarTexts(CalendarDate date) {
        // The list holds just one label for now, so callers reading the first entry get
        // DateUtil.getLunarText.
        java.util.List<String> texts = new java.util.ArrayList<String>();
        texts.add(DateUtil.getLunarText(date));
        return texts;
    }

    /** The leap month of a lunar year (the month it follows), or 0 when the year has none. */
    public static int getLeapMonth(int lunarYear) {
        for (int month : CalendarDate.getLunarMonths(lunarYear)) {
            if (month < 0) {
                return -month;
            }
        }
        return 0;
    }

    /** The names of a lunar year's months in order, the leap month included (正, 二, .. 闰四 .. 腊). */
    public static java.util.List<String> getLunarMonthNames(int lunarYear) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Each entry, negative leap entries included, is passed unchanged to
        // CalendarDate.monthName, so names keep the order of the month list.
        for (int month : CalendarDate.getLunarMonths(lunarYear)) {
            names.add(CalendarDate.monthName(month));
        }
        return names;
    }

    /** The 1-based row of the date's lunar month in getLunarMonthNames of its lunar year. */
    public static int getLunarMonthPosition(CalendarDate date) {
        // indexOf is 0-based, so the + 1 turns index 4 into row 5; a month not found in the list
        // gives -1 and so position 0.
        return CalendarDate.getLunarMonths(date.get(CalendarDate.CHINESE_YEAR))
                .indexOf(date.get(CalendarDate.CHINESE_MONTH)) + 1;
    }
}
