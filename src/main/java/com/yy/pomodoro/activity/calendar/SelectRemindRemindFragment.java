/*
 * Lets the user choose how far before an event its reminder fires. Wheel one lists the preset
 * options from remindAheadDescs, and its last entry turns on a custom amount: wheel two holds the
 * number and wheel three holds the unit. The unit position selects the number list (minutes, hours
 * or days) through setRemindUnitItems, and the number position is clamped whenever that list
 * changes. The fragment reads the event and the preselected option from its arguments, and the
 * host activity must implement RemindRemindListener.
 */
package com.yy.pomodoro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.NumericWheelAdapter;

/**
 * 点击提醒选项列表触发的选择提醒时间界面
 */
public class SelectRemindRemindFragment extends SelectThreeColumnsTimeFargment {
    EventInfo eventInfo;
    /**
     * Preselected option from the "remind_index" argument; Bundle.getInt yields 0 if it is absent.
     */
    int remindIndex;
    private RemindRemindListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");
        remindIndex = getArguments().getInt("remind_index");

        adapterOne = new NumericWheelAdapter(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions().remindAheadDescs);
        // Both extra columns show the inherited items until the custom option is chosen.
        adapterTwo = new NumericWheelAdapter(getActivity(), items);
        adapterThree = new NumericWheelAdapter(getActivity(), items);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wheelOne.setCurrentItem(remindIndex);

        // Index 6 is the custom option. It lines up with the last-item test in onWheelChanged only
        // while remindAheadDescs has seven entries.
        if (remindIndex == 6) {
            // remindUnit is 1-based, so subtracting 1 gives the unit position: 0 minutes, 1 hours,
            // 2 days.
            setRemindUnitItems(eventInfo.remindUnit - 1);
            ((NumericWheelAdapter) adapterThree).replaceItems(AppModel.INSTANCE.getCalendarModel().getOptions().remindUnitOptions);
            if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_MINUTE) {
                // The minute list is taken to run 5, 10, 15 and so on: 15 minutes gives 15 / 5 - 1
                // = 2.
                wheelTwo.setCurrentItem(eventInfo.remindNumber / 5 - 1);
            } else {
                // Hour and day lists are taken to start at 1: 3 hours gives position 2.
                wheelTwo.setCurrentItem(eventInfo.remindNumber - 1);
            }
            wheelThree.setCurrentItem(eventInfo.remindUnit - 1);
        }
        // Reports the starting choice so the listener holds a value before any scroll.
        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelOne) {
            // The custom entry is the last one; the number column starts with the minute list,
            // matching unit position 0, where the non-custom branch leaves wheel three.
            if (newValue == adapterOne.getItemsCount() - 1) {
                ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().remindMinuteOptions);
                ((NumericWheelAdapter) adapterThree).replaceItems(AppModel.INSTANCE.getCalendarModel().getOptions().remindUnitOptions);
            } else {
                ((NumericWheelAdapter) adapterTwo).replaceItems(items);
                ((NumericWheelAdapter) adapterThree).replaceItems(items);
                // Resets both columns so a later custom choice starts from their first entries.
                wheelTwo.setCurrentItem(0);
                wheelThree.setCurrentItem(0);
            }
            wheelTwo.refresh(true);
            wheelThree.refresh(true);
        } else if (wheel == wheelThree) {
            // A unit change swaps the number list to match.
            setRemindUnitItems(newValue);
            // Clamps to the new list's last entry when the old position runs past its end.
            if (wheelTwo.getCurrentItem() > adapterTwo.getItemsCount() - 1) {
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
        listener = (RemindRemindListener) activity;
    }

    /**
     * Maps a unit position to its number list; any index other than 0, 1 or 2 falls back to
     * minutes.
     */
    private void setRemindUnitItems(int index) {
        switch (index) {
        case 0:
            ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().remindMinuteOptions);
            break;
        case 1:
            ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().remindHourOptions);
            break;
        case 2:
            ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().remindDayOptions);
            break;
        default:
            ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().remindMinuteOptions);
        }
    }

    private void notifySelected() {
        if (listener != null) {
            // The value reported is the number's text at the wheel position, and the unit is
            // reported as its position, not as remindUnit's 1-based code.
            listener.onRemindRemindTimeSelect(wheelOne.getCurrentItem(),
                    ((NumericWheelAdapter) adapterTwo).getItemAt(wheelTwo.getCurrentItem()),
                    wheelThree.getCurrentItem());
        }
    }

    public static interface RemindRemindListener {
        void onRemindRemindTimeSelect(int option, String value, int unit);
    }
}
