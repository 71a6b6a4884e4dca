/*
 * Receives a calendar tap sorted as a farm, schedule or space click, one method per kind.
 */
package com.yy.pomodoro.widget.calendar.listeners;

/********************************
 * 功能说明: 日历点击事件
 *
 ********************************/
public interface CalendarClickListener {
    public void onFarmClick();

    public void onScheduleClick();

    public void onSpaceClick();
}
