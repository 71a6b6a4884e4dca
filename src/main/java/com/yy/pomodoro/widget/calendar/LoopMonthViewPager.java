/*
 * Shows a month calendar as a three-page looping pager, with a tappable arrow row under it that
 * asks to close the month view. The three MonthViews are reused: loadMonths places the given
 * month, the one after it and the one before it into slots 0, 1 and 2. After each swipe,
 * onPageSelected sets the pages on either side of the current one to its neighbouring months,
 * resizes the pager to the current month's height and reports the new page to the page listener.
 * refresh redraws the weeks of all three months.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtil;
import com.yy.pomodoro.widget.calendar.listeners.CalendarPageChangeListener;
import com.yy.pomodoro.widget.calendar.listeners.MonthViewListener;
import com.yy.pomodoro.widget.calendar.listeners.PageScrollListener;

import java.util.ArrayList;
import java.util.List;

public class LoopMonthViewPager extends LinearLayout implements PageScrollListener {
  private LoopViewPager<MonthView> viewPager;
  private List<MonthView> monthViews;
  private CalendarPageChangeListener pageListener;
  private MonthViewListener monthViewListener;

  public LoopMonthViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(LinearLayout.VERTICAL);
    initViews(context);
  }

  public final void refresh() {
    for (MonthView monthView : monthViews) {
      monthView.refreshWeeks();
    }
  }

  public final void setPageListener(CalendarPageChangeListener listener) {
    this.pageListener = listener;
  }

  public final void setMonthViewListener(MonthViewListener monthViewListener) {
    this.monthViewListener = monthViewListener;
  }

  private void initViews(Context context) {
    viewPager = new LoopViewPager<>(context);
    viewPager.setPageListener(this);

    monthViews = new ArrayList<>();
    CalendarDate now = new CalendarDate();
    // Three views are enough for the loop: the month on screen and one neighbour on each side,
    // refilled after every swipe.
    for (int index = 0; index < 3; index++) {
      monthViews.add(new MonthView(context));
    }
    // Months are loaded before the pager is added to the layout, so updateHeight builds new
    // LayoutParams when the pager has none yet.
    loadMonths(DateUtil.getYear(now), DateUtil.getMonth(now));

    addView(viewPager);

    TextView view = new TextView(context);
    view.setGravity(Gravity.CENTER);
    view.setTextColor(Color.RED);
    Drawable monthViewUp = getResources().getDrawable(R.drawable.icon_month_up);
    monthViewUp.setBounds(0, 0, monthViewUp.getMinimumWidth(), monthViewUp.getMinimumHeight());
    view.setCompoundDrawables(null, null, null, monthViewUp);
    view.setPadding(0, 50, 0, 50);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The footer row only tells the month view listener to close; with no listener set, a tap
        // does nothing.
        if (monthViewListener != null) {
          monthViewListener.onMonthViewOut();
        }
      }
    });
    addView(view);
  }

  public final void setDate(CalendarDate date) {
    loadMonths(DateUtil.getYear(date), DateUtil.getMonth(date));
  }

  private void loadMonths(int year, int month) {
    int prevMonth = month - 1;
    int nextMonth = month + 1;
    int prevYear = year;
    int nextYear = year;
    // Neighbouring months wrap across years: month 1 has month 12 of the previous year before it,
    // and month 12 has month 1 of the next year after it.
    if (prevMonth <= 0) {
      prevMonth = 12;
      prevYear -= 1;
    }
    if (nextMonth > 12) {
      nextMonth = 1;
      nextYear += 1;
    }

    // Slot 0 is the month shown, slot 1 the month after it and slot 2 the month before it.
    monthViews.get(0).setYearMonth(year, month);
    monthViews.get(1).setYearMonth(nextYear, nextMonth);
    monthViews.get(2).setYearMonth(prevYear, prevMonth);
    viewPager.setItems(monthViews);
    updateHeight();

    // Page 0 is announced through NotificationCenter to every registered PageScrollListener, not
    // by calling onPageSelected on this instance.
    NotificationCenter.INSTANCE.getObserver(PageScrollListener.class).onPageSelected(0);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // The current page's month is the anchor, and only the pages on either side are rebound, so
    // the month on screen never changes here.
    MonthView currentView = viewPager.getCurrentView();
    int year = currentView.getYear();
    int month = currentView.getMonth();
    int prevMonth = month - 1;
    int nextMonth = month + 1;
    int prevYear = year;
    int nextYear = year;
    if (prevMonth <= 0) {
      prevMonth = 12;
      prevYear -= 1;
    }
    if (nextMonth > 12) {
      nextMonth = 1;
      nextYear += 1;
    }

    MonthView previousView = viewPager.getPreviousView();
    MonthView nextView = viewPager.getNextView();
    previousView.setYearMonth(prevYear, prevMonth);
    nextView.setYearMonth(nextYear, nextMonth);
    // The height is updated after every page change because months can take different heights.
    updateHeight();
    if (pageListener != null) {
      pageListener.onMonthPageChanged(viewPager.getCurrentView());
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  private void updateHeight() {
    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
    if (params == null) {
      // When the pager has no layout params yet, it fills the parent's width and takes the current
      // month's height.
      params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewPager.getCurrentView().getMonthHeight());
    }
    else {
      params.height = viewPager.getCurrentView().getMonthHeight();
    }
    viewPager.setLayoutParams(params);
  }

  public final int getYear() {
    return viewPager.getCurrentView().getYear();
  }

  public final int getMonth() {
    return viewPager.getCurrentView().getMonth();
  }

  public final MonthView getCurrentMonthView() {
    return viewPager.getCurrentView();
  }
}
