package com.yy.pomodoro.appmodel.listener;

/**
 * Listeners of the app's activity (event) queries.
 */
public interface ActivityCallbacks {

    /** Whether the queried activity is open; false also when the query failed. */
    interface ActivityQueryListener {
        void onQueryActAck(boolean open);
    }
}
