/*
 * Base for the two-wheel pickers: it inflates the two-column layout, binds both wheels and
 * registers the inherited scroll and change listeners. Subclasses set adapterOne and adapterTwo in
 * onCreateView after calling super, and those adapters are attached here in onActivityCreated
 * before the subclass positions the wheels.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

public abstract class SelectTwoColumnsTimeFargment extends BaseSelectTimeFragment {
    protected WheelView wheelOne;
    protected WheelView wheelTwo;

    protected WheelViewAdapter adapterOne;
    protected WheelViewAdapter adapterTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for the base setup only; its returned view is not used.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_select_two_columns_time, null);

        wheelOne = (WheelView) view.findViewById(R.id.wheel_one);
        wheelTwo = (WheelView) view.findViewById(R.id.wheel_two);
        // Both wheels share the inherited listeners, so subclasses tell them apart by reference.
        wheelOne.addScrollingListener(scrollListener);
        wheelOne.addChangingListener(changeListener);
        wheelTwo.addScrollingListener(scrollListener);
        wheelTwo.addChangingListener(changeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the subclass adapters from onCreateView; subclass code that positions the wheels
        // runs after this.
        wheelOne.setViewAdapter(adapterOne);
        wheelTwo.setViewAdapter(adapterTwo);
    }
}
