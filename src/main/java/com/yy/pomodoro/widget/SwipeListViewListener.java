/*
 * Declares the callbacks a swipe list reports to its owner: taps on an item's front or back view,
 * the start and end of swipes to open or close, multiple-choice mode changes, dismissed positions,
 * movement, reaching the first or last item, and list changes.
 */
package com.yy.pomodoro.widget;

public abstract interface SwipeListViewListener {
    public abstract void onClickFrontView(int position);

    public abstract void onClickBackView(int position);

    public abstract void onOpened(int position, boolean toRight);

    public abstract void onClosed(int position, boolean fromRight);

    public abstract void onStartOpen(int position, int action, boolean right);

    public abstract void onStartClose(int position, boolean right);

    public abstract void onChoiceStarted();

    public abstract void onChoiceChanged(int position, boolean checked);

    public abstract void onChoiceEnded();

    /**
     * The only callback that returns a value: the swipe mode to use for the given position.
     */
    public abstract int onChangeSwipeMode(int position);

    public abstract void onDismiss(int[] positions);

    public abstract void onFirstListItem();

    public abstract void onMove(int position, float x);

    public abstract void onLastListItem();

    public abstract void onListChanged();
}
