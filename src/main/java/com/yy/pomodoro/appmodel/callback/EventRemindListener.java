/*
 * Hands over reminder events as a list, or a system dialog's type and title.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.util.List;

public interface EventRemindListener {
    void onEventRemind(List<EventInfo> list);
    
    void onDisplaySystemDialog(int msgType, String msgTitle);
}
