/*
 * Lays out one month as a vertical stack of CalendarWeek rows. setYearMonth splits the month's
 * days into rows of seven slots, padding them with nulls, and binds each row with this view as its
 * click listener and as its holiday, lunar and event source. It also records the total height. A
 * cell click clears the selection in every row, marks the clicked cell and stores its date in the
 * app-wide calendar model. refreshWeeks and clearSelection reach the rows only through the child
 * views.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.calendar.listeners.CalendarCellClickListener;
import com.yy.pomodoro.widget.calendar.listeners.EventChecker;
import com.yy.pomodoro.widget.calendar.listeners.HolidayProvider;
import com.yy.pomodoro.widget.calendar.listeners.LunarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthView extends LinearLayout implements CalendarCellClickListener, HolidayProvider, LunarProvider,
        EventChecker {

    /**
     * year and month start at 0, so the first setYearMonth call rebuilds the rows unless it is
     * called with (0, 0).
     */
    private int year;
    /**
     * month is 1-based here: setYearMonth passes month - 1 to CalendarDate and
     * CalendarDate.getDaysInMonth.
     */
    private int month;
    /**
     * Set from the number of rows built; the local weekCount inside setYearMonth shadows this
     * field.
     */
    private int weekCount;
    /**
     * Stays 0 until a month with at least one row has been bound.
     */
    private int height;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final int getYear() {
        return year;
    }

    public final int getMonth() {
        return month;
    }


    /**
     * Derived as the row count times the cell size of the last row built, so it assumes every row
     * is one cell tall.
     */
    public final int getMonthHeight() {
        return height;
    }

    /**
     * Updates the existing rows in place without rebuilding them; children that are not
     * CalendarWeek are skipped.
     */
    public final void refreshWeeks() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof CalendarWeek) {
                ((CalendarWeek) v).updateCellStates();
            }
        }
    }

    /**
     * Rebuilds only when the year or month changes, so calling it again with the same month keeps
     * the current rows and their selection.
     */
    public final void setYearMonth(int year, int month) {
        Context context = getContext();
        if (this.year != year || this.month != month) {
            // The old rows must go first, because the rows below are appended with addView.
            this.removeAllViews();
            this.year = year;
            this.month = month;
            final int daysPerWeek = 7;

            List<List<CalendarDate>> weeks = new ArrayList<List<CalendarDate>>();

            // 计算本月天数和需要的周数
            CalendarDate day = new CalendarDate(year, month - 1, 1);
            int daysInMonth = CalendarDate.getDaysInMonth(year, month - 1);
            // getWeekday returns 1 for the first column. If it returns 3 for the 1st, two null
            // cells open the first row.
            int leadingBlanks = DateUtil.getWeekday(day) - 1; // 第一周前面空出的天数
            int weekCount;
            // Ceiling of (days + blanks) / 7. For example, 31 days + 2 blanks = 33 gives 4 rows
            // with a remainder, so 5 rows; 28 days + 0 blanks gives exactly 4.
            if ((daysInMonth + leadingBlanks) % daysPerWeek == 0) {
                weekCount = (daysInMonth + leadingBlanks) / daysPerWeek;
            } else {
                weekCount = (daysInMonth + leadingBlanks) / daysPerWeek + 1;
            }

            // 加入list
            for (int i = 0, index = 0; i < weekCount; i++) {
                ArrayList<CalendarDate> week = new ArrayList<CalendarDate>();
                if (i == 0) {
                    int j = 0;
                    for (; j < leadingBlanks; j++) {
                        week.add(null);
                    }
                    // The first row holds the leading nulls and then 7 - leadingBlanks real days.
                    // index counts the days placed so far.
                    for (; j < daysPerWeek; j++, index++) {
                        // Copies day so that each cell keeps its own date while day keeps
                        // advancing.
                        week.add(new CalendarDate(day));
                        // 加一天
                        day.add(Calendar.DATE, 1);
                    }
                } else {
                    int j = 0;
                    for (; j < daysPerWeek; j++, index++) {
                        // Once all daysInMonth days are placed, the rest of the last row is padded
                        // with null cells.
                        if (index >= daysInMonth) {
                            week.add(null);
                        } else {
                            week.add(new CalendarDate(day));
                            day.add(Calendar.DATE, 1);
                        }
                    }
                }
                // Every row holds exactly seven entries, real or null.
                weeks.add(week);
            }
            this.weekCount = weeks.size();
            CalendarWeek weekView = null;
            for (int i = 0; i < weeks.size(); i++) {
                List<CalendarDate> weekDates = weeks.get(i);
                weekView = new CalendarWeek(context);
                // this fills the listener and provider arguments, since MonthView implements all
                // four interfaces; i is the row index within the month.
                weekView.bindDays(weekDates, this, i, this, this, this);
                addView(weekView);
            }
            // weekView is null only when no rows were built, in which case height keeps its
            // previous value.
            if (weekView != null) {
                height = weekCount * weekView.getCellSize();
            }
        }
    }

    @Override
    public String getHolidayOrWork(CalendarDate date) {
        return DateUtil.getHolidayOrWork(date);
    }

    @Override
    public boolean hasEvent(CalendarDate date) {
        // Event markers come from the shared calendar model, not from data held by this view.
        return AppModel.INSTANCE.getCalendarModel().hasEventsOn(date);
    }

    @Override
    public String getLunarString(CalendarDate date) {
        return DateUtil.getLunarText(date);
    }

    /**
     * The week index is not needed here; the cell carries its own date.
     */
    @Override
    public void onCellClick(CalendarCell cc, int week) {
        // Clearing first leaves only one selected cell across all rows of this month.
        clearSelection();
        cc.setSelectedDay(true);
        AppModel.INSTANCE.getCalendarModel().setSelectedDate(cc.getDate());
    }

    public final void clearSelection() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof CalendarWeek) {
                ((CalendarWeek) v).clearSelection();
            }
        }
    }

    /**
     * Compares DateUtil's year and month for now against the stored fields, so DateUtil.getMonth
     * must use the same 1-based month that setYearMonth received.
     */
    public final boolean isCurrentMonth() {
        final CalendarDate now = new CalendarDate();
        int y = DateUtil.getYear(now);
        int m = DateUtil.getMonth(now);
        if (y == year && m == month) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same comparison as isCurrentMonth, but for the given date instead of now.
     */
    public final boolean isSameMonth(final CalendarDate time) {
        int y = DateUtil.getYear(time);
        int m = DateUtil.getMonth(time);
        if (y == this.year && m == this.month) {
            return true;
        } else {
            return false;
        }
    }
}
