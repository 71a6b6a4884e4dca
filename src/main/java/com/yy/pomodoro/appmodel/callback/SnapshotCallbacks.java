/*
 * Declares the listener that AppUpdater notifies with its update query results, plus a snapshot
 * notice given by type and url.
 */
package com.yy.pomodoro.appmodel.callback;

public interface SnapshotCallbacks {
    interface UpdateCallback {
        void onSnapshot(int type, String url);

        void onUpdateNoNeed();

        void onUpdateError();

        void onUpdateAPkUrl();
    }
}
