/*
 * Base for the four-wheel pickers: it inflates the four-column layout, finds the wheels and
 * registers the shared scroll and change listeners inherited from BaseSelectTimeFragment on every
 * wheel. Subclasses must call super.onCreateView first and then assign all four adapter fields,
 * because onActivityCreated hands those adapters to the wheels. Subclasses position their wheels
 * only after calling super.onActivityCreated.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

public abstract class SelectFourColumnsTimeFargment extends BaseSelectTimeFragment {
    /**
     * Bound in onCreateView; subclasses read and position them.
     */
    protected WheelView wheelOne;
    protected WheelView wheelTwo;
    protected WheelView wheelThree;
    protected WheelView wheelFour;

    /**
     * Left for subclasses to fill in onCreateView; attached in onActivityCreated.
     */
    protected WheelViewAdapter adapterOne;
    protected WheelViewAdapter adapterTwo;
    protected WheelViewAdapter adapterThree;
    protected WheelViewAdapter adapterFour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; the call is made only for the base
        // setup.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, and this view is the one the fragment shows.
        View view = inflater.inflate(R.layout.fragment_select_four_columns_time, null);

        wheelOne = (WheelView) view.findViewById(R.id.wheel_one);
        wheelTwo = (WheelView) view.findViewById(R.id.wheel_two);
        wheelThree = (WheelView) view.findViewById(R.id.wheel_three);
        wheelFour = (WheelView) view.findViewById(R.id.wheel_four);

        // Every wheel shares the same listeners, so subclass handlers tell wheels apart by
        // reference.
        wheelOne.addScrollingListener(scrollListener);
        wheelOne.addChangingListener(changeListener);
        wheelTwo.addScrollingListener(scrollListener);
        wheelTwo.addChangingListener(changeListener);
        wheelThree.addScrollingListener(scrollListener);
        wheelThree.addChangingListener(changeListener);
        wheelFour.addScrollingListener(scrollListener);
        wheelFour.addChangingListener(changeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An adapter left unassigned at this point reaches setViewAdapter as null.
        wheelOne.setViewAdapter(adapterOne);
        wheelTwo.setViewAdapter(adapterTwo);
        wheelThree.setViewAdapter(adapterThree);
        wheelFour.setViewAdapter(adapterFour);
    }
}
