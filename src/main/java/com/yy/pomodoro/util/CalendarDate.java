package com.yy.pomodoro.util;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A Gregorian day that also answers its Chinese lunar date. get() takes the Calendar fields and
 * these lunar fields: 801 lunar year, 802 lunar month (negative for a leap month), 803 lunar day,
 * 806 heavenly stem of the lunar year (1..10), 807 earthly branch (1..12), 808 zodiac (1..12,
 * same order as the branch). getFieldText gives the field as text, also for DAY_OF_WEEK.
 * The lunar dates come from the platform's Chinese calendar (China time, UTC+8).
 */
public class CalendarDate extends GregorianCalendar {

    public static final int CHINESE_YEAR = 801;
    public static final int CHINESE_MONTH = 802;
    public static final int CHINESE_DATE = 803;
    public static final int CHINESE_HEAVENLY_STEM = 806;
    public static final int CHINESE_EARTHLY_BRANCH = 807;
    public static final int CHINESE_ZODIAC = 808;

    public static final CalendarDate TODAY = new CalendarDate();

    /** The Chinese calendar's EXTENDED_YEAR of the lunar year that starts in Gregorian year 0. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8");

    static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    static final String[] ZODIACS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] WEEKDAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private transient boolean lunarValid;
    private transient int lunarYear;
    private transient int lunarMonth;
    private transient int lunarDay;

    public CalendarDate() {
        super();
    }

    public CalendarDate(Date date) {
        super();
        setTime(date);
    }

    public CalendarDate(Calendar other) {
        super();
        setTimeInMillis(other.getTimeInMillis());
    }

    /** A Gregorian day; month counts from 0. */
    public CalendarDate(int year, int month, int day) {
        super(year, month, day);
    }

    /**
     * A lunar day: lunar year, lunar month 1..12 (negative for the leap month after that month)
     * and lunar day. The marker only tells this constructor from the Gregorian one.
     */
    public CalendarDate(int lunarYear, int lunarMonth, int lunarDay, byte marker) {
        super();
        ChineseCalendar cc = lunar(lunarYear, lunarMonth, lunarDay);
        Calendar g = new GregorianCalendar(CHINA);
        g.setTimeInMillis(cc.getTimeInMillis());
        clear();
        set(g.get(YEAR), g.get(MONTH), g.get(DAY_OF_MONTH));
    }

    @Override
    public int get(int field) {
        switch (field) {
            case CHINESE_YEAR:
                computeLunar();
                return lunarYear;
            case CHINESE_MONTH:
                computeLunar();
                return lunarMonth;
            case CHINESE_DATE:
                computeLunar();
                return lunarDay;
            case CHINESE_HEAVENLY_STEM:
                computeLunar();
                return Math.floorMod(lunarYear - 4, 10) + 1;
            case CHINESE_EARTHLY_BRANCH:
            case CHINESE_ZODIAC:
                computeLunar();
                return Math.floorMod(lunarYear - 4, 12) + 1;
            default:
                return super.get(field);
        }
    }

    /** The field as text: lunar fields in Chinese notation, DAY_OF_WEEK as its name, others as numbers. */
    public String getFieldText(int field) {
        switch (field) {
            case DAY_OF_WEEK:
                return WEEKDAY_NAMES[get(DAY_OF_WEEK) - 1];
            case CHINESE_MONTH:
                return monthName(get(CHINESE_MONTH)) + "月";
            case CHINESE_DATE:
                return dayName(get(CHINESE_DATE));
            case CHINESE_HEAVENLY_STEM:
                return STEMS[get(CHINESE_HEAVENLY_STEM) - 1];
            case CHINESE_EARTHLY_BRANCH:
                return BRANCHES[get(CHINESE_EARTHLY_BRANCH) - 1];
            case CHINESE_ZODIAC:
                return ZODIACS[get(CHINESE_ZODIAC) - 1];
            default:
                return String.valueOf(get(field));
        }
    }

    /** Day of week as Calendar numbers it: 1 = Sunday .. 7 = Saturday. */
    public int getDayOfWeek() {
        return get(DAY_OF_WEEK);
    }

    /** Day of week counted from Monday: 1 = Monday .. 7 = Sunday. */
    public int getWeekday() {
        int dow = get(DAY_OF_WEEK);
        return dow == SUNDAY ? 7 : dow - 1;
    }

    public int getDaysInMonth() {
        return getActualMaximum(DAY_OF_MONTH);
    }

    /** yyyyMMdd, e.g. 20141005. */
    public String toDateString() {
        return String.format("%04d%02d%02d", get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    /** Days in a Gregorian month; month counts from 0. */
    public static int getDaysInMonth(int year, int month) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(DAY_OF_MONTH);
    }

    /** Days (29 or 30) in a lunar month; a negative month is the leap month after that month. */
    public static int getLunarMonthDays(int lunarYear, int lunarMonth) {
        return lunar(lunarYear, lunarMonth, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }

    /**
     * The months of a lunar year in order, as lunar month numbers (a negative number is the leap
     * month after that month): 12 or 13 entries.
     */
    public static List<Integer> getLunarMonths(int lunarYear) {
        List<Integer> months = new ArrayList<Integer>();
        ChineseCalendar cc = lunar(lunarYear, 1, 1);
        int extendedYear = cc.get(ChineseCalendar.EXTENDED_YEAR);
        while (cc.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
            int month = cc.get(ChineseCalendar.MONTH) + 1;
            months.add(cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? -month : month);
            cc.add(ChineseCalendar.MONTH, 1);
        }
        return months;
    }

    /** "正", "二" .. "腊", with "闰" before a leap month. */
    public static String monthName(int lunarMonth) {
        return (lunarMonth < 0 ? "闰" : "") + MONTH_NAMES[Math.abs(lunarMonth) - 1];
    }

    /** "初一" .. "初十", "十一" .. "二十", "廿一" .. "三十". */
    public static String dayName(int lunarDay) {
        final String[] digits = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (lunarDay == 10) {
            return "初十";
        } else if (lunarDay == 20) {
            return "二十";
        } else if (lunarDay == 30) {
            return "三十";
        }
        final String[] tens = {"初", "十", "廿", "三"};
        return tens[lunarDay / 10] + digits[lunarDay % 10];
    }

    @Override
    protected void computeFields() {
        super.computeFields();
        lunarValid = false;
    }

    private void computeLunar() {
        // reading a field first brings the Gregorian fields up to date (and clears the cache)
        int year = get(YEAR);
        int month = get(MONTH);
        int day = get(DAY_OF_MONTH);
        if (lunarValid) {
            return;
        }
        Calendar g = new GregorianCalendar(CHINA);
        g.clear();
        g.set(year, month, day, 12, 0);
        ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        cc.setTimeInMillis(g.getTimeInMillis());
        lunarYear = cc.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        int m = cc.get(ChineseCalendar.MONTH) + 1;
        lunarMonth = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? -m : m;
        lunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
        lunarValid = true;
    }

    private static ChineseCalendar lunar(int lunarYear, int lunarMonth, int lunarDay) {
        ChineseCalendar cc = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        cc.set(ChineseCalendar.MONTH, Math.abs(lunarMonth) - 1);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, lunarMonth < 0 ? 1 : 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, lunarDay);
        cc.set(ChineseCalendar.HOUR_OF_DAY, 12);
        cc.getTimeInMillis();
        return cc;
    }
}
