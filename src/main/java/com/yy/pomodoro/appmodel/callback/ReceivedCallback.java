/*
 * Declares a listener that is handed each received message as a string.
 */
package com.yy.pomodoro.appmodel.callback;

public interface ReceivedCallback {
    public void onReceived(final String message);
}
