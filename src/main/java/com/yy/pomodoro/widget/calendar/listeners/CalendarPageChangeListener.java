package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.widget.calendar.CalendarWeek;
import com.yy.pomodoro.widget.calendar.MonthView;

/********************************
 * 功能说明:  日历页面变化
 *
 ********************************/
public interface CalendarPageChangeListener {
    /**
     *
     * 功能描述: 月份某页变化
     *
     * @param monthView
     */
    public void onMonthPageChanged(MonthView monthView);

    /**
     *
     * 功能描述: 周某页变化
     *
     * @param calendarWeek
     */
    public void onWeekPageChanged(CalendarWeek calendarWeek);
}
