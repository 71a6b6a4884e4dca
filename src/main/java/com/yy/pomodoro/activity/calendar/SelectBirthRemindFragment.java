/*
 * Lets the user choose how far ahead a birthday reminder fires, and at what hour and minute, on
 * three wheels: the reminder option, the hour and the minute. onCreateView reads the event from
 * the "event_info" argument and builds the three adapters. The base class then attaches those
 * adapters to the wheels in its onActivityCreated, and this class's onActivityCreated positions
 * the wheels from the event and reports the selection. When the option wheel changes, the hour and
 * minute columns switch between the numeric lists and the inherited items list. The host activity
 * must implement BirthRemindListener, because onAttach casts it.
 */
package com.yy.pomodoro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.calendar.CalendarOptions;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 点击生日提前列表触发的时间选择界面
 */
public class SelectBirthRemindFragment extends SelectThreeColumnsTimeFargment {
    /**
     * Event being edited, taken from the arguments in onCreateView; onActivityCreated reads its
     * time and reminder code.
     */
    EventInfo eventInfo;
    /**
     * Set in onAttach; notifySelected does nothing while it is null.
     */
    private BirthRemindListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the layout and fills the wheel fields; the adapters built below are
        // attached to those wheels later, in the base onActivityCreated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");

        // All three adapters must exist before onActivityCreated runs, because the base class
        // hands them to the wheels there.
        adapterOne = new NumericWheelAdapter(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions().birthRemindDescs);
        adapterTwo = new NumericWheelAdapter(getActivity(), items);
        ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().hourOptions);
        adapterThree = new NumericWheelAdapter(getActivity(), items);
        ((NumericWheelAdapter) adapterThree).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().minuteOptions);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CalendarOptions options = AppModel.INSTANCE.getCalendarModel().getOptions();
        // Option 0 has no time of day: the hour and minute columns show the inherited items and
        // are parked at position 0.
        int remindIndex = CalendarOptions.getRemindCode(eventInfo);
        wheelOne.setCurrentItem(remindIndex);
        if (remindIndex == 0) {
            ((NumericWheelAdapter) adapterTwo).replaceItems(items);
            ((NumericWheelAdapter) adapterThree).replaceItems(items);
            wheelTwo.setCurrentItem(0);
            wheelThree.setCurrentItem(0);
        } else {
            // For any other option, the wheels start at the event's own hour and minute.
            Calendar cal = DateUtils.toCalendar(eventInfo.time);
            // The hour is used directly as a position, so hourOptions must list the hours from 0 in
            // order.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // The minute position is minute / 5, so 37 gives 7; this assumes minuteOptions counts
            // up from 0 in steps of five, and any leftover minutes are dropped.
            int minuteIndex = cal.get(Calendar.MINUTE) / 5;
            wheelTwo.setCurrentItem(hour);
            wheelThree.setCurrentItem(minuteIndex);
        }
        // Reports the starting selection so the listener has a value even if the user never
        // scrolls.
        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the option wheel reshapes the other columns; hour and minute moves are reported
        // later, when scrolling stops.
        if (wheel == wheelOne) {
            // Going back to a timed option restores the numbers but keeps the current hour and
            // minute positions.
            if (newValue != 0) {
                ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().hourOptions);
                ((NumericWheelAdapter) adapterThree).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().minuteOptions);
            } else {
                ((NumericWheelAdapter) adapterTwo).replaceItems(items);
                ((NumericWheelAdapter) adapterThree).replaceItems(items);
                wheelTwo.setCurrentItem(0);
                wheelThree.setCurrentItem(0);
            }
            // Redraws both columns so the swapped item lists become visible.
            wheelTwo.refresh(true);
            wheelThree.refresh(true);
        }
    }

    @Override
    protected final void onScrollStopped() {
        notifySelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (BirthRemindListener) activity;
    }

    private void notifySelected() {
        if (listener != null) {
            // Option 0 always reports hour 0 and minute 0, whatever the other wheels show.
            if (wheelOne.getCurrentItem() == 0) {
                listener.onBirthRemindTimeSelect(0, 0, 0);
            } else {
                // Hour and minute are the values stored at the wheel positions, not the positions
                // themselves.
                listener.onBirthRemindTimeSelect(wheelOne.getCurrentItem(),
                        AppModel.INSTANCE.getCalendarModel().getOptions().hourOptions.get(wheelTwo.getCurrentItem()),
                        AppModel.INSTANCE.getCalendarModel().getOptions().minuteOptions.get(wheelThree.getCurrentItem()));
            }
        }
    }

    /**
     * Implemented by the host activity to receive the option position and the chosen hour and
     * minute.
     */
    public static interface BirthRemindListener {
        void onBirthRemindTimeSelect(int option, int hour, int minute);
    }
}
