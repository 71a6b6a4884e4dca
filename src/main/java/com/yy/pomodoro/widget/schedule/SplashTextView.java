package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a SplashView: tells its listener its bounds each time it is laid out, so the
 * splash can be placed over the text as the text changes.
 */
public class SplashTextView extends TextView {

    private SplashView.TextChangeListener textChangeListener;

    public SplashTextView(Context context) {
        super(context);
    }

    public SplashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTextChangeListener(SplashView.TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(left, top, right, bottom);
        }
    }
}
