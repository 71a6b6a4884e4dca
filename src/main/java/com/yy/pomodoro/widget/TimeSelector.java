/*
 * Shows a full-screen popup with two wheels, hours 0 to 23 and minutes in steps of 5, placed at
 * the bottom of a given view. It reports the chosen time as an "HH:MM" string when the popup
 * closes. setTime and getTime read or move the wheels, so they only work between show and dismiss.
 * The dismiss listener passes the time to the listener from setOnTimeSelectListener. A tap on the
 * content view closes the popup.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择控件
 */
public enum TimeSelector {
    /**
     * Enum singleton. The popup and wheels are built on show with that call's Context and are
     * released when the popup is dismissed.
     */
    INSTANCE;

    /**
     * The values shown on the wheels, built once in the constructor. A wheel's current index maps
     * into these lists.
     */
    private final List<Integer> hourValues = new ArrayList<Integer>();
    private final List<Integer> minuteValues = new ArrayList<Integer>();

    public interface OnTimeSelectListener {
        void onTimeSelect(String time);
    }

    private OnTimeSelectListener listener;
    private PopupWindow popupWindow;
    private View contentView;

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private TimeSelector() {
        // 24 hour values (0 to 23) and 12 minute values (0, 5, ... 55).
        for (int i = 0; i < 24; i++) {
            hourValues.add(i);
        }

        for (int i = 0; i < 12; i++) {
            minuteValues.add(i * 5);
        }
    }

    public final void show(Context context, View showAtView) {
        // Both fields are cleared on dismiss, so the first show after each close builds a new
        // popup and new wheels with that call's Context.
        if (popupWindow == null || contentView == null) {
            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_select_time, null);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            hourWheel = (WheelView) contentView.findViewById(R.id.wv_hour);
            minuteWheel = (WheelView) contentView.findViewById(R.id.wv_minute);

            NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, new ArrayList<String>());
            NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, new ArrayList<String>());

            hourAdapter.setNumbers(hourValues);
            minuteAdapter.setNumbers(minuteValues);

            hourWheel.setViewAdapter(hourAdapter);
            minuteWheel.setViewAdapter(minuteAdapter);

            // MATCH_PARENT in both directions makes the content cover the screen, so the click
            // listener above closes the popup on any tap that the wheels do not take.
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setContentView(contentView);
        }

        // Calling show while the popup is already open only registers the dismiss listener again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(showAtView, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }

        popupWindow.setOnDismissListener(dismissListener);
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public final void onDismiss() {
            // The time is read before the wheels are cleared. The listener is cleared too, so each
            // selection needs a new setOnTimeSelectListener call.
            if (listener != null) {
                listener.onTimeSelect(getTime());
            }

            listener = null;
            popupWindow = null;
            contentView = null;
            hourWheel = null;
            minuteWheel = null;
        }
    };

    public final void setTime(String time) {
        // Minutes are rounded down to a 5-minute step and hours wrap at 24. Example: "25:37" gives
        // hour index 1 and minute index 7, which is 35 minutes. A string without exactly one colon
        // is ignored, and a part that is not a number makes parseInt throw NumberFormatException.
        String[] values = time.split(":");

        if (values != null && values.length == 2) {
            int hour = Integer.parseInt(values[0]);
            int minute = Integer.parseInt(values[1]);

            hourWheel.setCurrentItem(hour % 24);
            minuteWheel.setCurrentItem((minute / 5) % 12);
        }
    }

    public final void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public final String getTime() {
        // The hour index equals the hour because hourValues runs from 0 to 23; the minute index is
        // looked up in minuteValues. Example: indices 9 and 6 give "09:30".
        return String.format("%02d:%02d", hourWheel.getCurrentItem(), minuteValues.get(minuteWheel.getCurrentItem()));
    }
}
