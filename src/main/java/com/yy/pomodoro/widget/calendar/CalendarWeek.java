/*
 * Lays out one row of seven CalendarCell views sized to the screen width and binds each to a date.
 * bindDays fills every cell with its date, lunar text, holiday text and event mark, and sets a
 * click handler that reports the cell and the row's week index. The remaining methods read back
 * the first and last cell dates, clear selection, refresh event marks from the calendar model, or
 * test whether today lies in the row.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.calendar.listeners.CalendarCellClickListener;
import com.yy.pomodoro.widget.calendar.listeners.EventChecker;
import com.yy.pomodoro.widget.calendar.listeners.HolidayProvider;
import com.yy.pomodoro.widget.calendar.listeners.LunarProvider;

import java.util.Calendar;
import java.util.List;

public class CalendarWeek extends LinearLayout {
    /**
     * Seven cells from the layout; index 0 holds the row's first date and index 6 its last.
     */
    private CalendarCell[] cells;
    /**
     * Square side in pixels: screen width minus horizontal padding, divided by 7 with integer
     * truncation.
     */
    private int cellSize;

    public CalendarWeek(Context context) {
        this(context, null);
    }

    public CalendarWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cells = new CalendarCell[7];
        inflate(context, R.layout.layout_week, this);
        initCells();
    }

    /**
     * Returns whatever date the first cell holds; containsToday treats a null here as a missing
     * bound.
     */
    public final CalendarDate getFirstDate() {
        return this.cells[0].getDate();
    }

    public final CalendarDate getLastDate() {
        return this.cells[6].getDate();
    }

    public final void clearSelection() {
        for (CalendarCell cell : this.cells) {
            cell.setSelectedDay(false);
        }
    }
    
    /**
     * Asks the calendar model again for each cell, so event marks follow changes without
     * rebinding.
     */
    public final void updateCellStates() {
        for (CalendarCell cell : this.cells) {
            cell.setMarked(AppModel.INSTANCE.getCalendarModel().hasEventsOn(cell.getDate()));
        }
    }

    public final int getCellSize() {
        return this.cellSize;
    }

    /**
     * The list must hold exactly seven entries or IllegalArgumentException is thrown; a null entry
     * leaves that cell's earlier data and click handler in place. A null holidayProvider yields
     * empty holiday text, while lunarProvider and eventChecker must be non-null whenever any date
     * is non-null.
     */
    public final void bindDays(List<CalendarDate> dates, CalendarCellClickListener listener, int week, LunarProvider lunarProvider, HolidayProvider holidayProvider,
                               EventChecker eventChecker) {
        if (dates == null) {
            throw new IllegalArgumentException("week calendar list is null");
        } else if (dates.size() != 7) {
            throw new IllegalArgumentException("week calendar size error,size:" + dates.size());
        } else {
            for (int i = 0; i < 7; i++) {
                final CalendarDate date = dates.get(i);
                if (date != null) {
                    String holidayString;
					if (holidayProvider == null) {
						holidayString = "";
					} else {
						holidayString = holidayProvider.getHolidayOrWork(date);
					}
                    String lunarString = lunarProvider.getLunarString(date);
                    final CalendarCell cell = this.cells[i];
                    cell.setData(date, lunarString, holidayString, eventChecker.hasEvent(date));
                    // Cell and week index are captured per binding, so rebinding replaces the
                    // handler; the click is counted even when listener is null.
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MiStatInterface.recordCountEvent("calendar_cell_click", "calendar_cell_click");
                            if (listener != null) {
                                listener.onCellClick(cell, week);
                            }
                        }
                    });
                }
            }
        }
    }

    private void initCells() {
        this.cells[0] = (CalendarCell) findViewById(R.id.cc_day0);
        this.cells[1] = (CalendarCell) findViewById(R.id.cc_day1);
        this.cells[2] = (CalendarCell) findViewById(R.id.cc_day2);
        this.cells[3] = (CalendarCell) findViewById(R.id.cc_day3);
        this.cells[4] = (CalendarCell) findViewById(R.id.cc_day4);
        this.cells[5] = (CalendarCell) findViewById(R.id.cc_day5);
        this.cells[6] = (CalendarCell) findViewById(R.id.cc_day6);
        // Example: a 1080-pixel-wide screen with 20 pixels of padding on each side gives (1080 −
        // 40) / 7 = 148 pixels per cell.
        this.cellSize = (ScreenUtils.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight()) / 7;
        // One LayoutParams instance is shared by all seven cells.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.cellSize, this.cellSize);
        for (int i = 0; i < 7; i++) {
            this.cells[i].setLayoutParams(lp);
        }
    }
    
    /**
     * Returns false when neither end is bound. With both ends bound, the last cell's own time is
     * the upper limit, so unlike CalendarView.onWeekPageChanged no extra day is added after it.
     */
    public final boolean containsToday() {
        CalendarDate today = new CalendarDate();
        CalendarDate start = cells[0].getDate();
        CalendarDate end = cells[6].getDate();

        // When a bound date is missing, the other end is derived at midnight: the start as end
        // minus 6 days, the end as start plus 7 days. Both bounds exclude today.
        if (start == null && end == null) {
            return false;
        }

        if (start == null) {
            start = new CalendarDate(end);
            start.add(Calendar.DAY_OF_MONTH, -6);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
        } else if (end == null) {
            end = new CalendarDate(start);
            end.add(Calendar.DAY_OF_MONTH, 7);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
        }

        long todayLong = today.getTimeInMillis();
        return todayLong < end.getTimeInMillis() && todayLong > start.getTimeInMillis();
    }
}
