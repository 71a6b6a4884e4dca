/*
 * Reports two events to one optional ScheduleListener: each size change, and each back key seen
 * before the input method.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class ScheduleLinearLayout extends LinearLayout {
    
    private ScheduleListener listener;
    
    public interface ScheduleListener {
        public void onSizeChanged();
        public void onDispatchBackPress();
    }
    
    public void setListener(ScheduleListener l) {
        listener = l;
    }

    public ScheduleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged();
        }
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Pre-IME dispatch sees the back key even while a soft keyboard is up. It fires for both
        // the down and the up event of one press, and the key still goes on to super rather than
        // being consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onDispatchBackPress();
        }
        
        return super.dispatchKeyEventPreIme(event);
    }

}
