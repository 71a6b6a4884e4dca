/*
 * Declares the listeners for schedule events: a schedule accomplished or cancelled, a badge
 * picked, a calendar change, and the goddess activity state carried in an ActData.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.badge.BadgeItem;

/**
 * 日程模块相关消息及接口<br>
 * 
 */
public interface ScheduleCallbacks {
    interface ScheduleStateCallback {
        void onScheduleAccomplish();
        void onScheduleCancel();
    }

    interface BadgeCallback {
        void onBadgeSelect(final BadgeItem badgeItem);
    }

    interface CalendarCallback {
        void onCalendarChanged();
    }

    interface GoddessActCallback {
        void onGoddessStatusAct(ActData act);
    }
}
