package com.yy.pomodoro.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's two panes: the menu (first child) behind, the content (second child) sliding over it.
 * openPane, closePane, isOpen and the PanelSlideListener are the support library's. setSlidable decides whether
 * a drag may open the closed pane; the pane still opens from code, and an open pane still closes by a tap or a drag.
 */
public class SlidingPanelLayout extends SlidingPaneLayout {

    private boolean slidable = true;

    public SlidingPanelLayout(Context context) {
        super(context);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidable && !isOpen()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidable && !isOpen()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
