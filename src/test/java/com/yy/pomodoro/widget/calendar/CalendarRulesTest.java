/*
 * Checks CalendarDate's Gregorian-to-lunar fields, the lunar month list and month lengths, and the
 * day's place in the sixty-day cycle from AlmanacDay. It also checks Monday-first weekday
 * numbering and week rows from DateUtil, and the holiday and work-day marks read from the table
 * CalendarUtils holds. Each test builds dates directly and compares them against fixed expected
 * values.
 */
package com.yy.pomodoro.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.pomodoro.appmodel.calendar.AlmanacDay;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The date rules the calendar pages draw from: lunar dates, week rows, holiday marks. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    @Test
    public void lunarNewYearIsTheFirstOfTheFirstMonthWithItsYearNames() {
        CalendarDate newYear = new CalendarDate(2015, Calendar.FEBRUARY, 19);
        assertEquals(2015, newYear.get(CalendarDate.CHINESE_YEAR));
        assertEquals(1, newYear.get(CalendarDate.CHINESE_MONTH));
        assertEquals(1, newYear.get(CalendarDate.CHINESE_DATE));
        assertEquals("乙未羊", newYear.getFieldText(806) + newYear.getFieldText(807) + newYear.getFieldText(808));
        // The lunar text of this first day shows the month name, while the eve below shows its day
        // text.
        assertEquals("正月", DateUtil.getLunarText(newYear));
        // the day before still belongs to the last month of the year before
        CalendarDate eve = new CalendarDate(2015, Calendar.FEBRUARY, 18);
        assertEquals(2014, eve.get(CalendarDate.CHINESE_YEAR));
        assertEquals(12, eve.get(CalendarDate.CHINESE_MONTH));
        assertEquals("三十", DateUtil.getLunarText(eve));
        // moving the date moves the lunar fields with it
        eve.add(Calendar.DATE, 1);
        assertEquals("初一", CalendarDate.dayName(eve.get(CalendarDate.CHINESE_DATE)));
    }

    @Test
    public void leapMonthIsListedAfterItsMonthAndTheLunarConstructorFindsIt() {
        List<Integer> months = CalendarDate.getLunarMonths(2020);
        // A leap month is listed as the negative of the month it follows, so lunar 2020 has 13
        // months with -4 after 4.
        assertEquals(Arrays.asList(1, 2, 3, 4, -4, 5, 6, 7, 8, 9, 10, 11, 12), months);
        // The four-argument constructor takes a lunar year, month and day, so -4 names the leap
        // fourth month; its first day falls on 23 May 2020.
        CalendarDate leapStart = new CalendarDate(2020, -4, 1, (byte) 0);
        assertEquals(2020, leapStart.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, leapStart.get(Calendar.MONTH));
        assertEquals(23, leapStart.get(Calendar.DAY_OF_MONTH));
        assertEquals("闰四月", leapStart.getFieldText(CalendarDate.CHINESE_MONTH));
        // the months of lunar 2020 add up to the days from its new year (2020-01-25) to the next
        int days = 0;
        for (int month : months) {
            days += CalendarDate.getLunarMonthDays(2020, month);
        }
        // 25 January 2020 to 25 January 2021 is 366 days, and on to the next new year, 12 February
        // 2021, adds 18, giving 384.
        assertEquals(384, days);
    }

    @Test
    public void almanacNamesTheDayInTheSixtyDayCycle() {
        // a January day, a February day of a leap year, and a day of 2000
        String[] days = {"20260115", "20240210", "20000301"};
        String[] names = {"己丑日", "甲辰日", "戊午日"};
        for (int i = 0; i < days.length; i++) {
            Huangli record = new Huangli();
            // The date is given as a yyyyMMdd number; the date string is passed as the assertion
            // message so a failure names the day.
            record.date = Long.parseLong(days[i]);
            assertEquals(days[i], names[i], new AlmanacDay(record).dayGanZhi);
        }
    }

    @Test
    public void monthGridStartsOnMondayAndWeekRowHoldsMondayToSunday() {
        // 1 October 2014 was a Wednesday: two blank cells before it in a Monday-first row
        CalendarDate first = new CalendarDate(2014, Calendar.OCTOBER, 1);
        // getWeekday counts Monday as 1, so Wednesday is 3, while getDayOfWeek keeps Calendar's
        // numbering; Sunday 5 October is 7.
        assertEquals(3, DateUtil.getWeekday(first));
        assertEquals(Calendar.WEDNESDAY, first.getDayOfWeek());
        assertEquals(7, new CalendarDate(2014, Calendar.OCTOBER, 5).getWeekday());
        assertEquals(31, CalendarDate.getDaysInMonth(2014, Calendar.OCTOBER));
        // 2016 is a leap year, so its February has 29 days.
        assertEquals(29, CalendarDate.getDaysInMonth(2016, Calendar.FEBRUARY));

        // The week of Sunday 5 October runs from Monday 29 September, so index 2 is Wednesday 1
        // October, printed with zero-padded month and day.
        List<CalendarDate> week = DateUtil.getWeekDates(new CalendarDate(2014, Calendar.OCTOBER, 5));
        assertEquals(7, week.size());
        assertEquals("20140929", week.get(0).toDateString());
        assertEquals("20141005", week.get(6).toDateString());
        assertEquals("2014年10月01日", DateUtil.formatDay(week.get(2)));
    }

    @Test
    public void holidayTableMarksDaysOffAndWorkDays() {
        Map<String, Integer> table = new HashMap<String, Integer>();
        table.put("20141001", CalendarUtils.HOLIDAY);
        table.put("20141011", CalendarUtils.WORK);
        // setHolidays replaces the table the marks are read from; a day missing from it, such as
        // 12 October, gets null.
        CalendarUtils.setHolidays(table);
        assertEquals("休", DateUtil.getHolidayOrWork(new CalendarDate(2014, Calendar.OCTOBER, 1)));
        assertEquals("班", DateUtil.getHolidayOrWork(new CalendarDate(2014, Calendar.OCTOBER, 11)));
        assertNull(DateUtil.getHolidayOrWork(new CalendarDate(2014, Calendar.OCTOBER, 12)));
    }
}
