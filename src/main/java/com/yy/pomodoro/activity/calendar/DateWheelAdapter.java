/*
 * Shows a list of dates in a wheel widget, turning each item into text through
 * DateUtils.formatDate.
 */
package com.yy.pomodoro.activity.calendar;

import android.content.Context;

import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.Date;
import java.util.List;

public final class DateWheelAdapter extends ArrayWheelAdapter<Date> {

    public DateWheelAdapter(Context context, List<Date> items) {
        super(context, items);
    }

    @Override
    public final CharSequence getItemText(int index) {
        // An index outside 0..count-1 yields null rather than throwing; for example, index 5 of a
        // five-item list returns null.
        if (index >= 0 && index < getItemsCount()) {
            return DateUtils.formatDate(items.get(index));
        }
        return null;
    }
}
