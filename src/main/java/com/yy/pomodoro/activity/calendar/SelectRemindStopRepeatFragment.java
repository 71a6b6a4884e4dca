/*
 * Lets the user choose when a repeating event stops. Wheel one (stopRepeatDescs) offers option 0,
 * which means no end; any other option turns on year, month and day wheels that start at the day
 * after the event. Every change recomputes that earliest date from the event and trims the month
 * and day lists, so no date before it can be picked. Labels are turned back into numbers by
 * dropping their last character. The chosen date is reported at 23:59:59 to the host activity,
 * which must implement RemindStopRepeatListener.
 */
package com.yy.pomodoro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 点击提醒停止列表触发的时间选择界面
 */
public class SelectRemindStopRepeatFragment extends SelectFourColumnsTimeFargment {
    EventInfo eventInfo;
    private RemindStopRepeatListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");

        adapterOne = new NumericWheelAdapter(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions().stopRepeatDescs);
        adapterTwo = new NumericWheelAdapter(getActivity(), items);
        adapterThree = new NumericWheelAdapter(getActivity(), items);
        adapterFour = new NumericWheelAdapter(getActivity(), items);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A cycleEnd of -1 means there is no end. Otherwise the second option is preselected, and
        // each date wheel, which then starts at its first label, moves on to the stored date.
        if (eventInfo.cycleEnd != -1) {
            wheelOne.setCurrentItem(1);
            Calendar end = DateUtils.toCalendar(eventInfo.cycleEnd);
            // Positions count from the first year label, so an end year two above that label gives
            // position 2.
            wheelTwo.setCurrentItem(end.get(Calendar.YEAR) - getSelectedYear());
            // Calendar.MONTH is 0-based and the labels are 1-based: a first label of 3 and an end
            // in May give 5 - 3 = 2.
            wheelThree.setCurrentItem(end.get(Calendar.MONTH) + 1 - getSelectedMonth());
            String firstDay = ((NumericWheelAdapter) adapterFour).getItemText(0).toString();
            // The day position is the end date minus the number in the first day label, so trimmed
            // lists are still offset correctly.
            wheelFour.setCurrentItem(end.get(Calendar.DATE) - Integer.valueOf(firstDay.substring(0, firstDay.length() - 1)));
        }

        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // The earliest stop date is recomputed from the event time on every wheel change.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(eventInfo.time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // on the last day of a month the earliest stop date starts with the next month
        if (day == CalendarDate.getDaysInMonth(year, month)) {
            month++;
            if (month > Calendar.DECEMBER) {
                month = Calendar.JANUARY;
                year++;
            }
            // A day of 0 leaves the day list untrimmed, so an event on 31 January gives February 1
            // as the first choice, and the last day of December rolls over to January of the next
            // year.
            day = 0;
        }
        if (wheel == wheelOne) {
            if (newValue != 0) {
                List<String> years = AppModel.INSTANCE.getCalendarModel().getOptions().buildYearList(year);
                // The list starts up to 50 years before the event; position 0 is the event's year.
                ((NumericWheelAdapter) adapterTwo).replaceItems(years.subList(Math.min(year - DateUtils.getMinYear(), 50),
                        years.size()));
                List<String> months = AppModel.INSTANCE.getCalendarModel().getOptions().buildMonthList();
                // Drops the months before the earliest one; month is a 0-based count of months to
                // skip.
                months = months.subList(month, months.size());
                ((NumericWheelAdapter) adapterThree).replaceItems(months);
                List<String> days = AppModel.INSTANCE.getCalendarModel().getOptions().buildDayList(year, month + 1);
                // Drops the first day entries, so the list starts on the day after the event: an
                // event on the 10th starts at the 11th.
                days = days.subList(day, days.size());
                ((NumericWheelAdapter) adapterFour).replaceItems(days);

                // Every date wheel starts on the earliest allowed stop date.
                wheelTwo.setCurrentItem(0);
                wheelThree.setCurrentItem(0);
                wheelFour.setCurrentItem(0);
            } else {
                ((NumericWheelAdapter) adapterTwo).replaceItems(items);
                ((NumericWheelAdapter) adapterThree).replaceItems(items);
                ((NumericWheelAdapter) adapterFour).replaceItems(items);
                wheelTwo.setCurrentItem(0);
                wheelThree.setCurrentItem(0);
                wheelFour.setCurrentItem(0);
            }
            // Wheel four is redrawn after the branches, at the shared refresh.
            wheelTwo.refresh(true);
            wheelThree.refresh(true);
        } else if (wheel == wheelTwo) {
            // The date wheels are inactive while "no end" is chosen.
            if (wheelOne.getCurrentItem() == 0) {
                return;
            }
            List<String> months = AppModel.INSTANCE.getCalendarModel().getOptions().buildMonthList();
            // Only the first year, the earliest, has its months trimmed; later years show all
            // twelve.
            if (newValue == 0) {
                months = months.subList(month, months.size());
            }
            ((NumericWheelAdapter) adapterThree).replaceItems(months);
            // Clamps the month position when the shorter list no longer reaches it.
            if (wheelThree.getCurrentItem() > adapterThree.getItemsCount() - 1) {
                wheelThree.setCurrentItem(adapterThree.getItemsCount() - 1);
            }
            wheelThree.refresh(true);
            // The year and the month are both parsed from the wheel labels. getSelectedMonth
            // gives the month 1-based.
            int cycle_year = getSelectedYear();
            int cycle_month = getSelectedMonth();
            List<String> days = AppModel.INSTANCE.getCalendarModel().getOptions().buildDayList(getSelectedYear(),
                    getSelectedMonth());
            // Days are trimmed only when the selected year and month match the earliest ones;
            // month + 1 compares the 0-based month with the 1-based label.
            if (cycle_year == year && cycle_month == month + 1) {
                days = days.subList(day, days.size());
            }
            ((NumericWheelAdapter) adapterFour).replaceItems(days);
            if (wheelFour.getCurrentItem() > adapterFour.getItemsCount() - 1) {
                wheelFour.setCurrentItem(adapterFour.getItemsCount() - 1);
            }
            wheelFour.refresh(true);
            // Returns here because wheel four has already been redrawn.
            return;
        } else if (wheel == wheelThree) {
            if (wheelOne.getCurrentItem() == 0) {
                return;
            }
            // Same day-list rebuild as for a year change, but without touching the months.
            int cycle_year = getSelectedYear();
            int cycle_month = getSelectedMonth();
            List<String> days = AppModel.INSTANCE.getCalendarModel().getOptions().buildDayList(getSelectedYear(),
                    getSelectedMonth());
            if (cycle_year == year && cycle_month == month + 1) {
                days = days.subList(day, days.size());
            }
            ((NumericWheelAdapter) adapterFour).replaceItems(days);
            if (wheelFour.getCurrentItem() > adapterFour.getItemsCount() - 1) {
                wheelFour.setCurrentItem(adapterFour.getItemsCount() - 1);
            }
        } else {
            // Day moves change no other column; they are reported when scrolling stops.
            return;
        }
        // Shared redraw for the option-wheel and month-wheel branches.
        wheelFour.refresh(true);
    }

    @Override
    protected final void onScrollStopped() {
        notifySelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (RemindStopRepeatListener) activity;
    }

    private int getSelectedYear() {
        String value = ((NumericWheelAdapter) adapterTwo).getItemText(wheelTwo.getCurrentItem()).toString();
        // The label without its last character is parsed as the year.
        return Integer.valueOf(value.substring(0, value.length() - 1));
    }

    private int getSelectedMonth() {
        String value = ((NumericWheelAdapter) adapterThree).getItemText(wheelThree.getCurrentItem()).toString();
        // An empty month label, such as one from the inherited items, counts as month 1.
        if (EmptyCheck.isEmpty(value)) {
            return 1;
        }
        return Integer.valueOf(value.substring(0, value.length() - 1));
    }

    private void notifySelected() {
        if (listener != null) {
            if (wheelOne.getCurrentItem() != 0) {
                // A new GregorianCalendar starts at the current time; year, month, date, hour,
                // minute and second are then overwritten, while milliseconds keep the current
                // value.
                Calendar cal = new GregorianCalendar();
                cal.set(Calendar.YEAR, getSelectedYear());
                // Converts the 1-based month label to Calendar's 0-based month.
                cal.set(Calendar.MONTH, getSelectedMonth() - 1);
                wheelFour.getCurrentItem();
                ((NumericWheelAdapter) adapterFour).getItemText(wheelFour.getCurrentItem());
                String value = ((NumericWheelAdapter) adapterFour).getItemText(wheelFour.getCurrentItem()).toString();
                // An empty day label counts as day 1.
                int date = 1;
                if (!EmptyCheck.isEmpty(value)) {
                    date = Integer.valueOf(value.substring(0, value.length() - 1));
                }
                cal.set(Calendar.DATE, date);
                // The stop time is the last second of the chosen day.
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                listener.onRemindStopRepeatTimeSelect(wheelOne.getCurrentItem(), cal.getTime());
                return;
            }
            // Option 0 is reported with the current time from DateUtils.now().
            listener.onRemindStopRepeatTimeSelect(0, DateUtils.now());
        }
    }

    public static interface RemindStopRepeatListener {
        void onRemindStopRepeatTimeSelect(int option, Date date);
    }
}
