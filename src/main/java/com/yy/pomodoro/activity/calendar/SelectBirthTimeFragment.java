/*
 * Lets the user choose a birthday month and day on two wheels, starting from the event passed in
 * the "event_info" argument. Day lists are always built for the fixed year 2012, which is a leap
 * year, so a month's length never depends on the current year. When the month changes, the day
 * list is rebuilt and the day position is clamped to fit. The host activity must implement
 * BirthTimeListener, which is told the month position and the 1-based day whenever scrolling
 * stops.
 */
package com.yy.pomodoro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * 点击阳历或者阴历列表项触发的生日选择界面
 */
public class SelectBirthTimeFragment extends SelectTwoColumnsTimeFargment {
    EventInfo eventInfo;
    BirthTimeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Event whose time gives the starting month and day.
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");

        adapterOne = new ArrayWheelAdapter<String>(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions()
                .buildMonthList());
        // The first day list is January's; it is rebuilt whenever the month wheel changes.
        adapterTwo = new ArrayWheelAdapter<String>(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions()
                .buildDayList(2012, 1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Calendar cal = DateUtils.toCalendar(eventInfo.time);
        // Calendar.MONTH is 0-based, so it is used directly as the position in the month list.
        wheelOne.setCurrentItem(cal.get(Calendar.MONTH));
        // Day 1 sits at position 0.
        wheelTwo.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelOne) {
            ((ArrayWheelAdapter<String>) adapterTwo).replaceItems(AppModel.INSTANCE.getCalendarModel().getOptions()
                    .buildDayList(2012, wheelOne.getCurrentItem() + 1));
            // Clamps a day past the new month's end. For example, day 31 (position 30) becomes
            // position 29, the 30th, when April is chosen.
            if (wheelTwo.getCurrentItem() > (adapterTwo.getItemsCount() - 1)) {
                wheelTwo.setCurrentItem(adapterTwo.getItemsCount() - 1);
            }
            wheelTwo.refresh(true);
        }
    }

    @Override
    protected final void onScrollStopped() {
        notifySelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (BirthTimeListener) activity;
    }

    private void notifySelected() {
        if (listener != null) {
            // The month is reported as its 0-based position and the day as a 1-based number.
            listener.onBirthTimeSelect(wheelOne.getCurrentItem(), wheelTwo.getCurrentItem() + 1);
        }
    }

    public static interface BirthTimeListener {
        void onBirthTimeSelect(int month, int day);
    }
}
