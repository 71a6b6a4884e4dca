/*
 * Holds the choice lists for event fields, read from Android resources when CalendarManager.init
 * constructs it, and builds year, month and day label lists. Its static helpers turn a selection
 * code into EventInfo fields: setRemind for general reminders, setRemindTime for the day and week
 * reminders that getRemindCode reads back, and setCycle for repetition. describeBirthRemind and
 * describeEvent turn those fields back into text with the stored context.
 */
package com.yy.pomodoro.appmodel.calendar;

import android.content.Context;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日历选项管理
 * 
 */
public final class CalendarOptions {

    /**
     * Kept for the getString calls of the label builders and the descriptions.
     */
    private Context context;

    /**
     * Package-private, so it is built only inside this package. Field initializers run before this
     * body, so the lists declared further down already exist. Each list keeps the order of its
     * resource array.
     */
    CalendarOptions(Context c) {
        context = c;

        int[] hours = context.getResources().getIntArray(R.array.hour_ints);
        for (int i : hours) {
            hourOptions.add(i);
        }
        int[] minutes = context.getResources().getIntArray(R.array.minute_five_ints);
        for (int i : minutes) {
            minuteOptions.add(i);
        }

        for (String s : context.getResources().getStringArray(R.array.remind_ahead_remind_des)) {
            remindAheadDescs.add(s);
        }
        for (int i : context.getResources().getIntArray(R.array.remind_ahead_remind_minute_num)) {
            remindMinuteOptions.add(i);
        }
        for (int i : context.getResources().getIntArray(R.array.remind_ahead_remind_hour_num)) {
            remindHourOptions.add(i);
        }
        for (int i : context.getResources().getIntArray(R.array.remind_ahead_remind_day_num)) {
            remindDayOptions.add(i);
        }
        for (String s : context.getResources().getStringArray(R.array.remind_ahead_remind_unit)) {
            remindUnitOptions.add(s);
        }
        for (String s : context.getResources().getStringArray(R.array.remind_repeat_des)) {
            repeatDescs.add(s);
        }
        // Repeat counts run from 1 to 99; setCycle's custom code parses any integer text and is
        // not limited to these.
        for (int i = 1; i < 100; ++i) {
            repeatCountOptions.add(i);
        }
        for (String s : context.getResources().getStringArray(R.array.remind_repeat_unit)) {
            repeatUnitOptions.add(s);
        }
        for (String s : context.getResources().getStringArray(R.array.stop_repeat_des)) {
            stopRepeatDescs.add(s);
        }

        // describeBirthRemind indexes this list with getRemindCode, so the array needs entries up
        // to index 5.
        String[] remindDes = context.getResources().getStringArray(R.array.birth_ahead_remind_des);
        for (String s : remindDes) {
            birthRemindDescs.add(s);
        }
    }

    /**
     * 前三月日期
     *
     * @param cdate 日期
     * @param list 返回结果
     * @return cdate 所在list中的下标
     */
    public static int fillThreeMonthDays(Date cdate, List<Date> list) {
        // Clears list, then fills it with dates from start (the first of a month, at cdate's time
        // of day) up to but excluding end, one calendar day apart. Returns the index of the
        // entry equal to cdate to the millisecond, or 0 if none equals it.
        int countdate = 0;
        int count = 0;
        list.clear();
        // calendar用来获取年月日
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(cdate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 起始之日
        Date start = null;
        // Moves back one month. For February (MONTH 1) the year drops by one and MONTH 12 is set,
        // which the lenient GregorianCalendar rolls into January of the original year. Other
        // months use add, which takes January back to December of the previous year.
        if (calendar.get(Calendar.MONTH) - 1 == 0) {
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.MONTH, 12);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
        start = calendar.getTime();
        // 终止之日
        Date end = null;
        calendar.setTime(cdate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // End is the 1st of the month two after cdate's, so three months are listed. For November,
        // MONTH 12 rolls into January of the next year; for December the else branch sets February
        // (MONTH 1) of the next year.
        if (calendar.get(Calendar.MONTH) + 2 <= 12) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 2);
        } else {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            calendar.set(Calendar.MONTH, 1);
        }
        end = calendar.getTime();
        while (start.before(end)) {
            if (start.compareTo(cdate) == 0) {
                countdate = count;
            }
            ++count;
            list.add(start);
            // This is a calendar-day add, so the time of day is kept across daylight saving
            // transitions; the calendar turns the result back into a Date.
            calendar.setTime(start);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            start = calendar.getTime();
        }

        return countdate;
    }

    public List<Integer> hourOptions = new ArrayList<Integer>();
    public List<Integer> minuteOptions = new ArrayList<Integer>();
    /**
     * Returns 100 consecutive year labels. The first year is tyear - 50, but only while that is
     * above DateUtils.getMinYear(). With a minimum M and tyear - 50 <= M, the labels run from M to
     * M + 99. %02d pads to at least two digits before the year suffix.
     */
    public final List<String> buildYearList(int tyear) {
        List<String> list = new ArrayList<String>();
        int rangeYear = 100;
        int startYear = DateUtils.getMinYear();
        if (tyear - rangeYear / 2 > startYear) {
            startYear = tyear - rangeYear / 2;
        }
        for (int i = startYear; i < startYear + rangeYear; i++)
            list.add(String.format("%02d%s", i, context.getString(R.string.calendar_year)));
        return list;
    }

    /**
     * Labels 01 to 12, each followed by the month suffix string.
     */
    public final List<String> buildMonthList() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)
            list.add(String.format("%02d%s", i, context.getString(R.string.calendar_month)));
        return list;
    }

    /**
     * tmonth is 1-based. Months 1, 3, 5, 7, 8, 10 and 12 get 31 labels. February gets 29 when
     * tyear is divisible by 4, else 28. Any other value, including one out of range, gets 30.
     */
    public final List<String> buildDayList(int tyear, int tmonth) {
        List<String> list = new ArrayList<String>();
        int dayOfMonth = 30;
        switch (tmonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayOfMonth = 31;
                break;
            case 2:
                if (tyear % 4 == 0)
                    dayOfMonth = 29;
                else
                    dayOfMonth = 28;
                break;
        }
        for (int i = 1; i <= dayOfMonth; i++)
            list.add(String.format("%02d%s", i, context.getString(R.string.calendar_day)));
        return list;
    }

    public List<String> remindAheadDescs = new ArrayList<String>();
    public List<Integer> remindMinuteOptions = new ArrayList<Integer>();
    public List<Integer> remindHourOptions = new ArrayList<Integer>();
    public List<Integer> remindDayOptions = new ArrayList<Integer>();
    public List<String> remindUnitOptions = new ArrayList<String>();

    public List<String> repeatDescs = new ArrayList<String>();
    public List<Integer> repeatCountOptions = new ArrayList<Integer>();
    public List<String> repeatUnitOptions = new ArrayList<String>();

    public List<String> stopRepeatDescs = new ArrayList<String>();

    public List<String> yearLabels = new ArrayList<String>();
    public List<String> monthLabels = new ArrayList<String>();

    /**
     * month is a Calendar MONTH index (0 for January) and day a day of month; the year and time of
     * day of info.time are kept.
     */
    public static void setDate(EventInfo info, int month, int day) {
        Calendar calendar = DateUtils.toCalendar(info.time);
        calendar.setTimeInMillis(info.time);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        info.time = calendar.getTimeInMillis();
    }

    public List<String> birthRemindDescs = new ArrayList<String>();

    /**
     * Reverses setRemindTime's codes: the day unit with 0, 1 or 3 gives 1, 2 or 3, and the week
     * unit with 1 or 2 gives 4 or 5. Every other combination, including minute or hour units,
     * returns 0, the same as no reminder.
     */
    public static int getRemindCode(EventInfo info) {
        int code = 0;
        if (info.remindUnit == EventInfo.CALENDAR_UNIT_NONE) {
            // 不提醒
        } else if (info.remindUnit == EventInfo.CALENDAR_UNIT_DAY) {
            if (info.remindNumber == 0) { // 当天
                code = 1;
            } else if (info.remindNumber == 1) { // 提前1天
                code = 2;
            } else if (info.remindNumber == 3) { // 提前3天
                code = 3;
            }
        } else if (info.remindUnit == EventInfo.CALENDAR_UNIT_WEEK) {
            if (info.remindNumber == 1) { // 提前1周
                code = 4;
            } else if (info.remindNumber == 2) { // 提前2周
                code = 5;
            }
        }
        return code;
    }

    /**
     * Empty string for code 0. Otherwise it joins the every-year text, the matching
     * birthRemindDescs entry and the remind-you suffix.
     */
    public final String describeBirthRemind(EventInfo info) {
        int code = getRemindCode(info);
        String remindDes = "";
        if (code != 0) {
            remindDes =
                    String.format("%s%s%s", context.getString(R.string.calendar_every_year),
                            birthRemindDescs.get(code),
                            context.getString(R.string.calendar_remind_you));

        }
        return remindDes;
    }

    /**
     * Returns an empty string whenever remindUnit is none, even for a repeating event, because the
     * cycle text is only emitted together with a reminder. A remindNumber of 0 gives the in-time
     * text for minute, hour and day units alike. Any other remind unit leaves the remind part
     * empty but still adds the suffix. The yearly cycle text ignores cycleNumber.
     */
    public final String describeEvent(EventInfo info) {
        String cycleDes = "";
        if (info.cycleUnit == EventInfo.CALENDAR_UNIT_NONE) {
            // 不循环
        } else if (info.cycleUnit == EventInfo.CALENDAR_UNIT_DAY) {
            // The day, week and month resources are format strings that take cycleNumber.
            cycleDes = String.format(context.getString(R.string.calendar_every_day), info.cycleNumber);
        } else if (info.cycleUnit == EventInfo.CALENDAR_UNIT_WEEK) {
            cycleDes = String.format(context.getString(R.string.calendar_every_week), info.cycleNumber);
        } else if (info.cycleUnit == EventInfo.CALENDAR_UNIT_MONTH) {
            cycleDes = String.format(context.getString(R.string.calendar_every_month), info.cycleNumber);
        } else if (info.cycleUnit == EventInfo.CALENDAR_UNIT_YEAR) {
            cycleDes = context.getString(R.string.calendar_every_year);
        }

        String remindDes = "";
        if (info.remindUnit == EventInfo.CALENDAR_UNIT_NONE) {
            // 不提醒
        } else if (info.remindUnit == EventInfo.CALENDAR_UNIT_MINUTE) {
            if (info.remindNumber == 0) {
                remindDes = context.getString(R.string.calendar_remind_intime);
            } else {
                remindDes = context.getString(R.string.calendar_ahead) + info.remindNumber
                        + context.getString(R.string.calendar_minute);
            }
        } else if (info.remindUnit == EventInfo.CALENDAR_UNIT_HOUR) {
            if (info.remindNumber == 0) {
                remindDes = context.getString(R.string.calendar_remind_intime);
            } else {
                remindDes = context.getString(R.string.calendar_ahead) + info.remindNumber + context
                        .getString(R.string.calendar_hour);
            }
        } else if (info.remindUnit == EventInfo.CALENDAR_UNIT_DAY) {
            if (info.remindNumber == 0) {
                remindDes = context.getString(R.string.calendar_remind_intime);
            } else {
                remindDes = context.getString(R.string.calendar_ahead) + info.remindNumber + context
                        .getString(R.string.calendar_day);
            }
        }

        String all = "";
        if (info.remindUnit != EventInfo.CALENDAR_UNIT_NONE) {
            all =
                    String.format("%s%s%s", cycleDes, remindDes,
                            context.getString(R.string.calendar_remind_you));
        }
        return all;
    }

    /**
     * selectCode 0 to 6 sets remindNumber and remindUnit; any other code leaves info unchanged. -1
     * with the none unit means no reminder.
     */
    public static void setRemind(EventInfo info, int selectCode, String numberText, int unitIndex) {
        switch (selectCode) {
            case 0: // "不提醒":
                info.remindNumber = -1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_NONE;
                break;
            case 1: // "准点提醒"
                info.remindNumber = 0;
                info.remindUnit = EventInfo.CALENDAR_UNIT_MINUTE;
                break;
            case 2: // "提前10分钟
                info.remindNumber = 10;
                info.remindUnit = EventInfo.CALENDAR_UNIT_MINUTE;
                break;
            case 3: // "提前1小时
                info.remindNumber = 1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_HOUR;
                break;
            case 4: // "提前2小时
                info.remindNumber = 2;
                info.remindUnit = EventInfo.CALENDAR_UNIT_HOUR;
                break;
            case 5: // "提前1天
                info.remindNumber = 1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_DAY;
                break;
            case 6: // 自定义提醒
                // numberText must be a decimal integer, otherwise Integer.valueOf throws
                // NumberFormatException. unitIndex selects the unit (0 minutes, 1 hours, 2 days),
                // which gives remindUnit 1 to 3.
                info.remindNumber = Integer.valueOf(numberText);
                info.remindUnit = unitIndex + 1;
                break;
        }
    }

    /**
     * Only hour and minute are replaced; the date, seconds and milliseconds of info.time are kept.
     * Codes 0 to 5 match those getRemindCode returns; any other code leaves the remind fields as
     * they were.
     */
    public static void setRemindTime(EventInfo info, int selectCode, int hour, int minute) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(info.time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        info.time = calendar.getTimeInMillis();

        switch (selectCode) {
            case 0: // "不提醒":
                info.remindNumber = -1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_NONE;
                break;
            case 1: // "当天"
                info.remindNumber = 0;
                info.remindUnit = EventInfo.CALENDAR_UNIT_DAY;
                break;
            case 2: // "提前1天"
                info.remindNumber = 1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_DAY;
                break;
            case 3: // "提前3天"
                info.remindNumber = 3;
                info.remindUnit = EventInfo.CALENDAR_UNIT_DAY;
                break;
            case 4: // "提前1周"
                info.remindNumber = 1;
                info.remindUnit = EventInfo.CALENDAR_UNIT_WEEK;
                break;
            case 5: // "提前2周"
                info.remindNumber = 2;
                info.remindUnit = EventInfo.CALENDAR_UNIT_WEEK;
                break;
        }
    }

    /**
     * Codes 0 to 4 set fixed cycles with cycleNumber 1, or -1 for none; code 5 takes a custom
     * count; any other code leaves info unchanged.
     */
    public static void setCycle(EventInfo info, int selectCode, String numberText, int unitIndex) {
        switch (selectCode) {
            case 0: // 不循环
                info.cycleNumber = -1;
                info.cycleUnit = EventInfo.CALENDAR_UNIT_NONE;
                break;
            case 1: // 每天
                info.cycleNumber = 1;
                info.cycleUnit = EventInfo.CALENDAR_UNIT_DAY;
                break;
            case 2: // 每周
                info.cycleNumber = 1;
                info.cycleUnit = EventInfo.CALENDAR_UNIT_WEEK;
                break;
            case 3: // 每月
                info.cycleNumber = 1;
                info.cycleUnit = EventInfo.CALENDAR_UNIT_MONTH;
                break;
            case 4: // 每年
                info.cycleNumber = 1;
                info.cycleUnit = EventInfo.CALENDAR_UNIT_YEAR;
                break;
            case 5: // 自定义天数、周数、月数
                // unitIndex 0, 1 or 2 gives cycleUnit 3, 4 or 5 (days, weeks, months). getEventsByMonth
                // steps by cycleNumber and takes remainders by it, so the parsed value must be at
                // least 1.
                info.cycleNumber = Integer.valueOf(numberText);
                info.cycleUnit = unitIndex + 3;
                break;
        }
    }

}
