/*
 * Lets the user choose how an event repeats. Wheel one lists the presets from repeatDescs, and its
 * last entry turns on a custom repeat with a count on wheel two and a unit on wheel three. The
 * fragment reads the event and the preselected option from its arguments, positions the wheels in
 * onActivityCreated and reports the option, the count text and the unit position when scrolling
 * stops. The host activity must implement RemindRepeatListener.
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
 * 点击提醒重复列表触发的选择提醒重复时间弹出界面
 */
public class SelectRemindRepeatFragment extends SelectThreeColumnsTimeFargment {
    RemindRepeatListener listener;
    EventInfo eventInfo;
    /**
     * Preselected option from "repeat_index"; defaults to 0 if the argument is missing.
     */
    int repeatIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        eventInfo = (EventInfo) getArguments().getSerializable("event_info");
        repeatIndex = getArguments().getInt("repeat_index");

        adapterOne = new NumericWheelAdapter(getActivity(), AppModel.INSTANCE.getCalendarModel().getOptions().repeatDescs);
        adapterTwo = new NumericWheelAdapter(getActivity(), items);
        adapterThree = new NumericWheelAdapter(getActivity(), items);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wheelOne.setCurrentItem(repeatIndex);

        // Index 5 is the custom repeat. It matches the last-item test in onWheelChanged only while
        // repeatDescs has six entries.
        if (repeatIndex == 5) {
            ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().repeatCountOptions);
            ((NumericWheelAdapter) adapterThree).replaceItems(AppModel.INSTANCE.getCalendarModel().getOptions().repeatUnitOptions);
            // A cycle count of 1 sits at position 0.
            wheelTwo.setCurrentItem(eventInfo.cycleNumber - 1);
            // Stored unit codes start at 3, so code 3 maps to the first unit position and code 4
            // to the second.
            wheelThree.setCurrentItem(eventInfo.cycleUnit - 3);
        }
        notifySelected();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelOne) {
            // Choosing custom loads the count and unit lists but keeps the current positions.
            if (newValue == adapterOne.getItemsCount() - 1) {
                ((NumericWheelAdapter) adapterTwo).setNumbers(AppModel.INSTANCE.getCalendarModel().getOptions().repeatCountOptions);
                ((NumericWheelAdapter) adapterThree).replaceItems(AppModel.INSTANCE.getCalendarModel().getOptions().repeatUnitOptions);
            } else {
                ((NumericWheelAdapter) adapterTwo).replaceItems(items);
                ((NumericWheelAdapter) adapterThree).replaceItems(items);
                // Resets both columns to their first entries while the option is not custom.
                wheelTwo.setCurrentItem(0);
                wheelThree.setCurrentItem(0);
            }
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
        listener = (RemindRepeatListener) activity;
    }

    private void notifySelected() {
        if (listener != null) {
            // The unit is reported as its wheel position, not as the stored cycleUnit code.
            listener.onRemindRepeatTimeSelect(wheelOne.getCurrentItem(), ((NumericWheelAdapter) adapterTwo)
                    .getItemAt(wheelTwo.getCurrentItem()), wheelThree.getCurrentItem());
        }
    }

    public static interface RemindRepeatListener {
        void onRemindRepeatTimeSelect(int option, String value, int unit);
    }
}
