/*
 * Shows a month calendar that the user swipes through without end by rotating three MonthView
 * pages inside a LoopViewPager. Whenever a page settles, the listener works out the months before
 * and after the shown one and assigns them to the other two pages. It then reports the month to
 * the calendar manager, selects a date in the calendar model and updates the scroll bounds.
 * setDate does the same page setup for a chosen date without touching the models. Swiping stops at
 * January 1901 going back and December 2050 going forward.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar that swipes endlessly over three reused MonthView pages. Scrolling is limited
 * to January 1901 through December 2050.
 */
public class LoopCalendarView extends FrameLayout {

    private LoopViewPager<MonthView> pager;
    private PageChangeListener pageListener = new PageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.v("loop view calendar", "calendar view selected");
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is the real page index from 0 to 2. The pages form a ring, so the next
            // month goes to position + 1 and the previous month to position - 1, modulo 3.
            MonthView cv = pager.getCurrentView();
            int year = cv.getYear();
            int month = cv.getMonth();

            int nextYear = year;
            int nextMonth = month + 1;

            int prevYear = year;
            int prevMonth = month - 1;

            // Year rollover: December 2020 gives next January 2021 and previous November 2020,
            // while January 2020 gives previous December 2019 and next February 2020.
            if (month == 12) {
                nextMonth = 1;
                nextYear = year + 1;

                prevMonth = 11;
                prevYear = year;
            } else if (month == 1) {
                nextMonth = 2;
                nextYear = year;

                prevMonth = 12;
                prevYear = year - 1;
            }

            // After landing on page 0, the page to its right is 1 and the page to its left is 2.
            // Both neighbours are refilled, so a swipe in either direction shows the correct
            // month.
            switch (position) {
                case 0: {
                    pager.getItem(1).setYearMonth(nextYear, nextMonth);
                    pager.getItem(2).setYearMonth(prevYear, prevMonth);
                    break;
                }

                case 1: {
                    pager.getItem(0).setYearMonth(prevYear, prevMonth);
                    pager.getItem(2).setYearMonth(nextYear, nextMonth);
                    break;
                }

                case 2: {
                    pager.getItem(0).setYearMonth(nextYear, nextMonth);
                    pager.getItem(1).setYearMonth(prevYear, prevMonth);
                    break;
                }

            }

            AppModel.INSTANCE.getCalendarManager().notifyMonthChange(year, month);
            CalendarDate date = new CalendarDate();
            date.set(Calendar.YEAR, year);
            // Calendar months are zero-based, hence month - 1. The selected day is today's day of
            // month when the page shows the current month, otherwise the 1st.
            date.set(Calendar.MONTH, month - 1);
            date.set(Calendar.DATE, DateUtils.isCurrentMonth(year, month) ? DateUtils.today.get(Calendar.DATE) : 1);
            AppModel.INSTANCE.getCalendarModel().setSelectedDate(date);

            // Recomputed on each page change so the limits follow the shown month.
            updateScrollBounds(year, month);

            Log.v("calendar view select", "calendar view selected");
        }

    };

    public LoopCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Loads the month of date into the current page and its two neighbours. Unlike a swipe, this
     * does not notify the calendar manager or change the selected date.
     */
    public final void setDate(CalendarDate date) {
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);

        int nextYear = year;
        int nextMonth = month + 1;

        int prevYear = year;
        int prevMonth = month - 1;

        if (month == 12) {
            nextMonth = 1;
            nextYear = year + 1;

            prevMonth = 11;
            prevYear = year;
        } else if (month == 1) {
            nextMonth = 2;
            nextYear = year;

            prevMonth = 12;
            prevYear = year - 1;
        }

        pager.getCurrentView().setYearMonth(year, month);
        pager.getNextView().setYearMonth(nextYear, nextMonth);
        pager.getPreviousView().setYearMonth(prevYear, prevMonth);

        updateScrollBounds(year, month);
    }

    private void initViews(Context context) {
        pager = new LoopViewPager<MonthView>(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(lp);
        addView(pager);

        // Three pages hold the shown month and its two neighbours; the pager cycles through them
        // by index modulo three.
        List<MonthView> children = new ArrayList<MonthView>();
        children.add(new MonthView(getContext()));
        children.add(new MonthView(getContext()));
        children.add(new MonthView(getContext()));
        pager.setItems(children);
        pager.setPageListener(pageListener);
    }

    public final List<EventInfo> getEvents(CalendarDate date) {
        return AppModel.INSTANCE.getCalendarModel().getEventsOn(date);
    }

    /**
     * At January 1901 only forward movement is allowed, and at December 2050 only backward
     * movement. setBounds takes the next flag first, then the previous flag.
     */
    private void updateScrollBounds(int year, int month) {
        if (year == 1901 && month == 1) {
            pager.setBounds(true, false);
        } else if (year == 2050 && month == 12) {
            pager.setBounds(false, true);
        } else {
            //normal scroll
            pager.setBounds(true, true);
        }
    }

    public final MonthView getCurrentView() {
        return pager.getCurrentView();
    }

    public final void setScrollEnabled(boolean enabled) {
        pager.setSwipeEnabled(enabled);
    }

    /**
     * Attaches the listener to the three month pages rather than to this layout, so touches are
     * reported by whichever page receives them.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        pager.getCurrentView().setOnTouchListener(l);
        pager.getPreviousView().setOnTouchListener(l);
        pager.getNextView().setOnTouchListener(l);
    }
}
