package com.yy.pomodoro.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar page helpers: the day key, the days of a week row, the lunar label under a day and
 * the holiday mark on it.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The day key of the event lists, e.g. 2014年10月05日. */
    public static String formatDay(CalendarDate date) {
        return String.format("%02d年%02d月%02d日", getYear(date), getMonth(date), date.get(Calendar.DAY_OF_MONTH));
    }

    public static int getYear(CalendarDate date) {
        return date.get(Calendar.YEAR);
    }

    /** The month counted from 1. */
    public static int getMonth(CalendarDate date) {
        return date.get(Calendar.MONTH) + 1;
    }

    /** 1 = Monday .. 7 = Sunday. */
    public static int getWeekday(CalendarDate date) {
        return date.getWeekday();
    }

    public static boolean isToday(CalendarDate date) {
        return CalendarUtils.isSameDay(date, new CalendarDate());
    }

    /** The seven days, Monday to Sunday, of the week that holds the date. */
    public static List<CalendarDate> getWeekDates(CalendarDate date) {
        List<CalendarDate> days = new ArrayList<CalendarDate>(7);
        CalendarDate day = new CalendarDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DATE, 1 - date.getWeekday());
        for (int i = 0; i < 7; i++) {
            days.add(new CalendarDate(day));
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** The lunar label of a day: the month's name on its first day (正月, 闰四月), else the day's name (初二). */
    public static String getLunarText(CalendarDate date) {
        int lunarDay = date.get(CalendarDate.CHINESE_DATE);
        if (lunarDay == 1) {
            return date.getFieldText(CalendarDate.CHINESE_MONTH);
        }
        return CalendarDate.dayName(lunarDay);
    }

    /** 休 on a holiday, 班 on a work day the holiday table names, else null. */
    public static String getHolidayOrWork(CalendarDate date) {
        switch (CalendarUtils.getHoliday(date)) {
            case CalendarUtils.HOLIDAY:
                return "休";
            case CalendarUtils.WORK:
                return "班";
            default:
                return null;
        }
    }
}
