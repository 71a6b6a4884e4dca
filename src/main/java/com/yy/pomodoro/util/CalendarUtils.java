package com.yy.pomodoro.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Day keys, today's text and the holiday table for the calendar.
 */
public final class CalendarUtils {

    /** Pattern of the date shown by the calendar's tip, e.g. 2014-10-05 Sunday. */
    public static final String TODAY_FORMAT = "yyyy-MM-dd EEEE";

    /** Holiday value of a day that is off work. */
    public static final int HOLIDAY = 1;
    /** Holiday value of a weekend day that is a work day. */
    public static final int WORK = 2;

    /** Day (yyyyMMdd) to HOLIDAY or WORK, as the server sends it. */
    private static final Map<String, Integer> holidays = new HashMap<String, Integer>();

    private CalendarUtils() {
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static String formatToday(String pattern) {
        return new SimpleDateFormat(pattern).format(getCalendar().getTime());
    }

    /** Two digits at least: 5 gives "05". */
    public static String formatNumber(int number) {
        return String.format("%02d", number);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /** The month counted from 1. */
    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The key of a day in the calendar's lists, as DateUtil.formatDay gives it: 2014年10月05日. */
    public static String toDayKey(Calendar calendar) {
        return String.format("%04d年%02d月%02d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Replaces the holiday table. */
    public static void setHolidays(Map<String, Integer> days) {
        synchronized (holidays) {
            holidays.clear();
            holidays.putAll(days);
        }
    }

    /** HOLIDAY, WORK, or 0 for an ordinary day. */
    public static int getHoliday(Calendar calendar) {
        synchronized (holidays) {
            Integer value = holidays.get(String.format("%04d%02d%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            return value == null ? 0 : value;
        }
    }
}
