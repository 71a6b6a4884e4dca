package com.yy.pomodoro.widget.wheel;

/**
 * Told when a wheel's current item changes.
 */
public interface WheelChangeListener {
    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the item before
     * @param newValue the item now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
