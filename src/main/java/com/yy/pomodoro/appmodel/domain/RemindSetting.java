/*
 * Quiet-hours setting: the window with no alarm reminders runs from startTime to endTime, kept as
 * HH:mm text and split into numbers on demand.
 */
package com.yy.pomodoro.appmodel.domain;

/**
 * 提醒设置
 */
public class RemindSetting {
    public boolean noRemind=false;
    public String startTime="23:30";    //没有闹钟提醒的开始时间
    public String endTime="07:00";      //没有闹钟提醒的结束时间

    public int startHour()
    {
        // Splits on the colon and parses the left part, so "23:30" gives 23; text without a colon,
        // or with non-digits, throws.
        return Integer.parseInt(startTime.split(":")[0]);
    }
    public int startMinute()
    {
        return Integer.parseInt(startTime.split(":")[1]);
    }
    public int endHour()
    {
        return Integer.parseInt(endTime.split(":")[0]);
    }
    public int endMinute()
    {
        return Integer.parseInt(endTime.split(":")[1]);
    }
}
