/*
 * Base for fragments that pick a value on scrolling wheels: it bridges wheel callbacks to two
 * abstract hooks that subclasses fill in. The constructor builds one change listener and one
 * scroll listener, and subclasses attach these to their WheelView instances. Every wheel edit
 * reaches onWheelChanged, and each finished scroll reaches onScrollStopped. The shared items list
 * is reset on each view creation.
 */
package com.yy.pomodoro.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.widget.wheel.WheelChangeListener;
import com.yy.pomodoro.widget.wheel.WheelScrollListener;
import com.yy.pomodoro.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectTimeFragment extends BaseFragment {

    protected final int         ITEM_COUNT = 20;

    protected List<String>      items     = new ArrayList<String>();

    protected WheelChangeListener changeListener;

    protected WheelScrollListener scrollListener;

    /**
     * Listeners are built once per fragment instance, so they outlive view recreation and can be
     * reattached to new wheels.
     */
    public BaseSelectTimeFragment() {
        super();
        changeListener = new WheelChangeListener() {
            @Override
            public final void onChanged(WheelView wheel, int oldValue, int newValue) {
                BaseSelectTimeFragment.this.onWheelChanged(wheel, oldValue, newValue);
            }
        };
        scrollListener = new WheelScrollListener() {
            @Override
            public final void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public final void onScrollingFinished(WheelView wheel) {
                // Only the end of a scroll is forwarded, since the start callback is empty.
                BaseSelectTimeFragment.this.onScrollStopped();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing before adding keeps "-" as the single first entry even when the view is
        // recreated, instead of stacking duplicates; subclasses add their entries after calling
        // super.
        items.clear();
        items.add("-");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void onWheelChanged(WheelView wheel, int oldValue, int newValue);

    protected abstract void onScrollStopped();
}
