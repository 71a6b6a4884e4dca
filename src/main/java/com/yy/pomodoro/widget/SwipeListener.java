package com.yy.pomodoro.widget;

/**
 * SwipeListViewListener with every callback doing nothing, so a listener overrides only the ones it
 * needs (and may call super). onChangeSwipeMode returns -1: keep the list's own swipe mode.
 */
public class SwipeListener implements SwipeListViewListener {

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceChanged(int position, boolean checked) {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public int onChangeSwipeMode(int position) {
        return -1;
    }

    @Override
    public void onDismiss(int[] positions) {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onListChanged() {
    }
}
