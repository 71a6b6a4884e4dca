/*
 * Lets the user choose a reminder date and time. Wheel one shows a window of days around the
 * event's day, filled by CalendarOptions.fillThreeMonthDays, and wheels two and three show the
 * hour and minutes in steps of five. When scrolling comes within 20 entries of either end of the
 * window, the window is refilled around the day reached and wheel one jumps to that day's new
 * position, so the list never runs out. The three wheels are combined into one Date for the host
 * activity, which must implement RemindTimeListener.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 点击提醒列表触发的选择提醒时间弹出界面
 */
public class SelectRemindTimeFragment extends SelectThreeColumnsTimeFargment {
    EventInfo eventInfo;
    RemindTimeListener listener;
    int selectedIndex;
    /**
     * Shared with the date adapter; fillThreeMonthDays refills it in place and returns the
     * position of the given day.
     */
    List<Date> dates = new ArrayList<Date>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");

        CalendarOptions options = AppModel.INSTANCE.getCalendarModel().getOptions();
        // The returned position is where the event's day lands; onActivityCreated selects it.
        selectedIndex = CalendarOptions.fillThreeMonthDays(DateUtils.toCalendar(eventInfo.time).getTime(), dates);

        adapterOne = new DateWheelAdapter(getActivity(), dates);
        adapterTwo = new NumericWheelAdapter(getActivity(), items);
        ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().hourOptions);
        adapterThree = new NumericWheelAdapter(getActivity(), items);
        ((NumericWheelAdapter) adapterThree).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().minuteOptions);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Calendar cal = DateUtils.toCalendar(eventInfo.time);
        wheelOne.setCurrentItem(selectedIndex);
        // The hour is used directly as a position, and the minute position is minute / 5.
        wheelTwo.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
        wheelThree.setCurrentItem(cal.get(Calendar.MINUTE) / 5);
        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelOne) {
            // refill the date list around the selected day when scrolling close to either end
            if (newValue < oldValue) {
                if (newValue <= 20) {
                    AppModel.INSTANCE.getCalendarModel().getOptions();
                    // dates.get(newValue) is read before fillThreeMonthDays rewrites the list, so
                    // the window re-centres on the day actually reached.
                    int index = CalendarOptions.fillThreeMonthDays(dates.get(newValue), dates);
                    ((DateWheelAdapter) adapterOne).replaceItems(dates);
                    wheelOne.setCurrentItem(index);
                }
            } else if (newValue > oldValue) {
                // Scrolling forwards: refill once 20 or fewer entries remain after the current
                // position.
                if (adapterOne.getItemsCount() - newValue <= 20) {
                    AppModel.INSTANCE.getCalendarModel().getOptions();
                    int index = CalendarOptions.fillThreeMonthDays(dates.get(newValue), dates);
                    ((DateWheelAdapter) adapterOne).replaceItems(dates);
                    wheelOne.setCurrentItem(index);
                }
            }

        }
    }

    @Override
    protected final void onScrollStopped() {
        notifySelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (RemindTimeListener) activity;
    }

    private void notifySelected() {
        if (listener != null) {
            Calendar cal = Calendar.getInstance();
            // Starts from the chosen day, then sets hour = position and minute = position * 5:
            // positions 9 and 7 give 09:35; seconds and milliseconds come from the listed date.
            cal.setTime(((DateWheelAdapter) adapterOne).getItemAt(wheelOne.getCurrentItem()));
            cal.set(Calendar.HOUR_OF_DAY, wheelTwo.getCurrentItem());
            cal.set(Calendar.MINUTE, wheelThree.getCurrentItem() * 5);
            listener.onRemindTimeSelect(cal.getTime());
        }
    }

    public static interface RemindTimeListener {
        void onRemindTimeSelect(Date date);
    }
}
