/*
 * Shows a week strip as a three-page looping pager that is two cells high and reports page changes
 * and day taps to the app's calendar model and listeners. setDate fills the three CalendarWeeks
 * with the week of the given date, the week after and the week before. After each swipe,
 * onPageSelected rebinds the pages on either side from the current week's first date. The pager
 * also supplies each week with holiday text, lunar text and event flags, and a vertical drag over
 * it asks the month view to open.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.calendar.listeners.CalendarPageChangeListener;
import com.yy.pomodoro.widget.calendar.listeners.CalendarCellClickListener;
import com.yy.pomodoro.widget.calendar.listeners.EventChecker;
import com.yy.pomodoro.widget.calendar.listeners.HolidayProvider;
import com.yy.pomodoro.widget.calendar.listeners.LunarProvider;
import com.yy.pomodoro.widget.calendar.listeners.MonthViewListener;
import com.yy.pomodoro.widget.calendar.listeners.PageScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoopWeekViewPager extends FrameLayout implements CalendarCellClickListener, HolidayProvider, PageScrollListener, LunarProvider, EventChecker {
  private LoopViewPager<CalendarWeek> viewPager;
  private List<CalendarWeek> weeks;
  private int cellSize;
  private MonthViewListener monthViewListener;
  private CalendarPageChangeListener weekPageListener;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Mostly vertical drags are taken from the child views and passed on as a request to open the
    // month view; horizontal drags return false, so the pager can still swipe between weeks.
    return gestureDetector.onTouchEvent(ev);
  }

  private GestureDetector gestureDetector;

  public LoopWeekViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the movement since the previous scroll event, so the
        // direction is judged step by step during a drag.
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
          if (monthViewListener != null) {
            monthViewListener.onMonthViewIn();
          }
          return true;
        }
        return false;
      }
    });
    initViews(context);
  }

  public final void setWeekPageListener(CalendarPageChangeListener listener) {
    this.weekPageListener = listener;
    // The new listener is told about the current week at once, so this method must not be given
    // null.
    this.weekPageListener.onWeekPageChanged(viewPager.getCurrentView());
  }

  public final void setMonthViewListener(MonthViewListener monthViewListener) {
    this.monthViewListener = monthViewListener;
  }

  private void initViews(Context context) {
    viewPager = new LoopViewPager<>(context);
    viewPager.setPageListener(this);

    weeks = new ArrayList<>();
    for (int index = 0; index < 3; index++) {
      CalendarWeek week = new CalendarWeek(context);
      // Every week reports its cell size and the last one is kept; the pager is then made two
      // cells high.
      cellSize = week.getCellSize();
      weeks.add(week);
    }

    setDate(new CalendarDate());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, cellSize * 2);
    viewPager.setLayoutParams(params);
    addView(viewPager);
  }

  public final void setDate(CalendarDate date) {
    // The date passed in is moved +7 days and then −14 days, so the caller's CalendarDate ends one
    // week before where it started.
    weeks.get(0).bindDays(DateUtil.getWeekDates(date), this, -1, this, this, this);
    date.add(Calendar.DATE, 7);
    // Slot 1 holds the week after and slot 2 the week before, matching the order used by the month
    // pager.
    weeks.get(1).bindDays(DateUtil.getWeekDates(date), this, -1, this, this, this);
    date.add(Calendar.DATE, -14);
    weeks.get(2).bindDays(DateUtil.getWeekDates(date), this, -1, this, this, this);
    viewPager.setItems(weeks);
  }

  @Override
  public String getHolidayOrWork(CalendarDate date) {
    return DateUtil.getHolidayOrWork(date);
  }

  @Override
  public void onCellClick(CalendarCell cell, int position) {
    // The selection is cleared in all three weeks, so only one day is marked even when the old
    // selection sits on another page.
    for (CalendarWeek week : weeks) {
      week.clearSelection();
    }
    cell.setSelectedDay(true);
    // The tapped date is stored in the calendar model, which other views can read.
    AppModel.INSTANCE.getCalendarModel().setSelectedDate(cell.getDate());
  }

  public final void refresh() {
    for (CalendarWeek week : weeks) {
      week.updateCellStates();
    }
  }

  @Override
  public String getLunarString(CalendarDate calendarDate) {
    return DateUtil.getLunarText(calendarDate);
  }

  @Override
  public boolean hasEvent(CalendarDate date) {
    return AppModel.INSTANCE.getCalendarModel().hasEventsOn(date);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    CalendarWeek currentWeek = viewPager.getCurrentView();
    CalendarDate date = new CalendarDate(currentWeek.getFirstDate());
    // Going seven days back and then fourteen forward from the current week's first date gives the
    // weeks just before and just after it.
    date.add(Calendar.DATE, -7);
    viewPager.getPreviousView().bindDays(DateUtil.getWeekDates(date), this, -1, this, this, this);
    date.add(Calendar.DATE, 14);
    viewPager.getNextView().bindDays(DateUtil.getWeekDates(date), this, -1, this, this, this);
    if (weekPageListener != null) {
      weekPageListener.onWeekPageChanged(viewPager.getCurrentView());
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  public final CalendarWeek getCurrentWeek() {
    return viewPager.getCurrentView();
  }
}
