package com.yy.pomodoro.widget.calendar.listeners;

import com.yy.pomodoro.util.CalendarDate;

/********************************
 * 功能说明: 事件检查
 *
 ********************************/
public interface EventChecker {
    /**
     * @param day 公历日期
     * @return 是否有日程
     */
    boolean hasEvent(CalendarDate day);
}
