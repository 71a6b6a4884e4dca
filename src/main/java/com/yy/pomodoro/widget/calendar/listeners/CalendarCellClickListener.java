package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.widget.calendar.CalendarCell;

/********************************
 * 功能说明: 日历单元格点击事件
 *
 ********************************/
public interface CalendarCellClickListener {
    /**
     *
     * 功能描述: 点击事件
     *
     * @param cell
     * @param position
     */
    public void onCellClick(CalendarCell cell, int position);
}
