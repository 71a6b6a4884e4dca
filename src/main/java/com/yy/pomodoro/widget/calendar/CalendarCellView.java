/*
 * Renders one day cell of a month grid: the day-of-month number, a lunar caption, an event marker
 * and a holiday or work badge. bind stores the date, selection and event flag, then repaints every
 * child view from them. updateSelection re-runs bind with the stored date and event flag, so only
 * the selection changes. init must inflate the layout before any bind, because bind writes to the
 * child views that init looks up.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.DateUtils.DayType;

import java.util.Calendar;
import java.util.List;

/**
 * 日历格子view
 */
public class CalendarCellView extends RelativeLayout {

    private TextView solarDateView, lunarDateView;
    /**
     * Kept so that updateSelection can rebind without the caller passing the date and event flag
     * again.
     */
    private CalendarDate date;
    private boolean selected;
    private boolean hasEvent;
    private View eventMark;
    private HolidayOrWorkView holidayView;

    public CalendarCellView(Context context) {
        super(context);
        init(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Does nothing until bind has run with a non-null date, because bind returns early when the
     * date is null.
     */
    public void updateSelection(boolean selected) {
        bind(date, selected, hasEvent);
    }

    public void bind(CalendarDate data, boolean selected, boolean hasEvent) {
        if (data == null) {
            return;
        }
        this.date = data;
        this.selected = selected;
        this.hasEvent = hasEvent;
        solarDateView.setText(data.get(Calendar.DAY_OF_MONTH) + "");

        // Only the first entry of the lunar text list is shown, and its size shrinks as the text
        // grows: 4 characters use the small size, 5 use the tiny size, and any other length uses
        // the default size.
        List lunarTexts = DateUtils.getLunarTexts(data);
        String lunarText = (String) lunarTexts.get(0);
        if (lunarText.length() == 4) {
            lunarDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.calendar_date_des_text_small_size));
        } else if (lunarText.length() == 5) {
            lunarDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.calendar_date_des_text_tiny_size));
        } else {
            lunarDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.calendar_date_des_text_size));
        }
        lunarDateView.setText(lunarText);

        boolean isToday = DateUtils.isToday(data);
        if (isToday) {
            solarDateView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // a recycled cell may still carry today's bold typeface
            solarDateView.setTypeface(Typeface.DEFAULT);
        }
        // Every path below sets both text colors and the background, so a reused cell keeps
        // nothing from its previous date; for a cell that is neither selected nor today, the
        // day-number color is set further down from the day type.
        if (selected) {
            if (isToday) {
                setBackgroundResource(R.drawable.bg_cell_today_selected);
            } else {
                setBackgroundResource(R.drawable.bg_cell_selected);
            }
            solarDateView.setTextColor(Color.parseColor("#ffffff"));
            lunarDateView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            if (isToday) {
                setBackgroundResource(R.drawable.bg_cell_today);
                solarDateView.setTextColor(Color.parseColor("#3cbbd4"));
                lunarDateView.setTextColor(Color.parseColor("#3cbbd4"));
            } else {
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
                lunarDateView.setTextColor(Color.parseColor("#8b8b8b"));
            }
        }

        if (hasEvent) {
            eventMark.setVisibility(View.VISIBLE);
        } else {
            eventMark.setVisibility(View.GONE);
        }

        DayType type = DateUtils.getDayType(data);
        // Holidays and weekends get the accent color and other days the dark color, but only when
        // the cell is neither selected nor today, so the colors chosen above for those cases are
        // kept.
        if (type == DayType.HOLIDAY || DateUtils.isWeekend(data)) {
            if (!selected && !DateUtils.isToday(data)) {
                solarDateView.setTextColor(Color.parseColor("#3cbbd4"));
            }
        } else {
            if (!selected && !DateUtils.isToday(data)) {
                solarDateView.setTextColor(Color.parseColor("#2c2c2c"));
            }
        }
        // The badge hides itself when the type is DayType.EMPTY.
        holidayView.setDayType(type);
    }

    private void init(Context context) {
        // The children are looked up only after inflating into this layout, and a lookup returns
        // null if the id is missing from that layout.
        inflate(context, R.layout.layout_calendar_cell, this);
        solarDateView = (TextView) findViewById(R.id.tv_solar_date);
        lunarDateView = (TextView) findViewById(R.id.vrtv_date);
        eventMark = findViewById(R.id.view_event_mark);
        holidayView = (HolidayOrWorkView) findViewById(R.id.hor_mark);
    }
}
