package com.yy.pomodoro.appmodel.listener;

/**
 * Listeners of the app's activity (event) queries.
 */
public interface ActivityCallbacks {

    /** Whether the queried activity is open; false also when the query failed. */
    interface ActivityQueryListener {
        void onQueryActAck(boolean open);

        /** The New-Year act's global state was read (or the read failed). */
        void onQueryActInfo(boolean success);

        /** The finished act's time reached the server (or did not). */
        void onUploadMyActTime(boolean success);
    }

    /** The going act's elapsed seconds and its picture, as it grows. */
    interface ImageProgressListener {
        void onProgress(long elapsed);

        void onActImageChange(int resId);
    }
}
