/*
 * Declares the single callback that delivers a Huangli record together with the CalendarDate it
 * belongs to.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;

public interface HuangliCallbacks {
    interface HuangliAckCallback {
        void onHuangliAck(final Huangli huangli, final CalendarDate date);
    }
}
