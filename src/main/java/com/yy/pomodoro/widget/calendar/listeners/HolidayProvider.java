package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.util.CalendarDate;

/********************************
 * 功能说明: 日期方块上休息和工作的标记
 *
 ********************************/
public interface HolidayProvider {
    /**
     * 获取放假、调休信息
     *
     * @param date     公历日期
     */
    String getHolidayOrWork(CalendarDate date);
}
