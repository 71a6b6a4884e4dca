package com.yy.pomodoro.appmodel.listener;

/**
 * Listeners of the punch-card templates.
 */
public interface PersistCallbacks {

    /** The user's templates were loaded or changed. */
    interface PersistTemplateListener {
        void onMyPersistTemplateAck();
    }

    /** A punch-card reminder was answered (a slot punched or let pass). */
    interface PunchTimeListener {
        void onPunchTimeAck();
    }
}
