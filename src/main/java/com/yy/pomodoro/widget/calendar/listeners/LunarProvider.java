/*
 * Supplies the lunar-calendar text shown for a given Gregorian date.
 */
package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.util.CalendarDate;

public interface LunarProvider {
    /**
     * @param day 公历日期
     */
    String getLunarString(CalendarDate day);
}
