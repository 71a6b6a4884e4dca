package com.yy.pomodoro.widget.calendar;

import com.yy.pomodoro.util.CalendarDate;

/**
 * Notifies calendar changes.
 */
public interface CalendarChangeListener {
    /**
     * call back method called to notify month change action
     * @param newMonth new month
     * @param newYear  new year
     */
    void onMonthChange(int newMonth, int newYear);

    /**
     * call back method called to notify selected calendar date
     * @param calendar calendar of selected date
     */
    void onSelectCalendarChange(CalendarDate calendar);
}
