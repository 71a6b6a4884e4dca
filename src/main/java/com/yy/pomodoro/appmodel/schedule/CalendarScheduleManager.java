/*
 * Holds the calendar screen's shared view state: the year and month shown, the selected date, the
 * first day of the visible week, the number of weeks shown and the chosen badge. The date getters
 * return copies, so callers cannot change the stored dates through them. Setting the selected date
 * or the week start notifies CalendarCallback observers. Setting the year and month, the week
 * count or the badge notifies no one.
 */
package com.yy.pomodoro.appmodel.schedule;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.util.CalendarDate;

import java.util.Calendar;

public final class CalendarScheduleManager extends AppModule {

    private int weekCount = 2;

    private int year = 0;
    private int month = 0;

    private CalendarDate selectedDate = new CalendarDate();
    private CalendarDate weekStartDate = new CalendarDate();
    {
        int dayOfWeek = weekStartDate.getDayOfWeek();
        if (dayOfWeek != 1) {
            weekStartDate.add(Calendar.DATE, -dayOfWeek + 1);
        }
    }

    public CalendarScheduleManager() {
    }

    public final int getYear() {
        return year;
    }

    public final int getMonth() {
        return month;
    }

    /**
     * 設置年月
     *
     * @param year
     * @param month
     */
    public final void setYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public final CalendarDate getWeekStartDate() {
        return new CalendarDate(weekStartDate);
    }

    public final CalendarDate getSelectedDate() {
        return new CalendarDate(selectedDate);
    }

    public final void setSelectedDate(int year, int month, int date) {
        // 月份减1
        this.selectedDate = new CalendarDate(year, month - 1, date);
        NotificationCenter
                .INSTANCE.getObserver(ScheduleCallbacks.CalendarCallback.class)
                .onCalendarChanged();
    }

    public final void setWeekStartDate(CalendarDate wDate) {
        // Unlike the initializer, this shifts the caller's wDate in place before storing a copy of
        // it.
        int dayOfWeek = wDate.getDayOfWeek();
        if (dayOfWeek != 1) {
            wDate.add(Calendar.DATE, -dayOfWeek + 1);
        }
        this.weekStartDate = new CalendarDate(wDate);
        NotificationCenter
                .INSTANCE.getObserver(ScheduleCallbacks.CalendarCallback.class)
                .onCalendarChanged();
    }

    public final int getWeekCount() {
        return weekCount;
    }

    public final void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    /** The badge picked in the schedule's badge panel: its page and its index on that page. */
    private int badgePage = 0;
    private int badgeIndex = 0;

    public final int getBadgePage() {
        return badgePage;
    }

    public final int getBadgeIndex() {
        return badgeIndex;
    }

    public final void setBadge(int page, int index) {
        this.badgePage = page;
        this.badgeIndex = index;
    }

}
