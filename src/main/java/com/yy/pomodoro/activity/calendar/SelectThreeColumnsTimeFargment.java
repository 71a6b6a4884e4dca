/*
 * Base for the three-wheel pickers: it inflates the three-column layout, binds the wheels and
 * registers the inherited scroll and change listeners on every wheel. Subclasses must assign
 * adapterOne to adapterThree in onCreateView after calling super, because onActivityCreated
 * attaches them, and must position their wheels only after super.onActivityCreated.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

public abstract class SelectThreeColumnsTimeFargment extends BaseSelectTimeFragment {
    protected WheelView wheelOne;
    protected WheelView wheelTwo;
    protected WheelView wheelThree;

    protected WheelViewAdapter adapterOne;
    protected WheelViewAdapter adapterTwo;
    protected WheelViewAdapter adapterThree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is discarded; only the base setup is wanted.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_select_three_columns_time, null);

        wheelOne = (WheelView) view.findViewById(R.id.wheel_one);
        wheelTwo = (WheelView) view.findViewById(R.id.wheel_two);
        wheelThree = (WheelView) view.findViewById(R.id.wheel_three);
        // One shared pair of listeners serves all wheels, so handlers compare the wheel reference.
        wheelOne.addScrollingListener(scrollListener);
        wheelOne.addChangingListener(changeListener);
        wheelTwo.addScrollingListener(scrollListener);
        wheelTwo.addChangingListener(changeListener);
        wheelThree.addScrollingListener(scrollListener);
        wheelThree.addChangingListener(changeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters must have been set by the subclass's onCreateView by this point.
        wheelOne.setViewAdapter(adapterOne);
        wheelTwo.setViewAdapter(adapterTwo);
        wheelThree.setViewAdapter(adapterThree);
    }
}
