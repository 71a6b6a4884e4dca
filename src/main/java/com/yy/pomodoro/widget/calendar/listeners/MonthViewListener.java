package com.yy.pomodoro.widget.calendar.listeners;

/********************************
 * 功能说明: 日历月视图监听
 *
 ********************************/
public interface MonthViewListener {

    /**
     *
     * 功能描述: 月视图展示出来
     *
     */
    public void onMonthViewIn();

    /**
     *
     * 功能描述: 月视图收回去
     *
     */
    public void onMonthViewOut();
}
