package com.yy.pomodoro.widget.wheel;

/**
 * Told when a wheel starts being scrolled and when it has settled on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
