/*
 * Delivers each received message to the listener as a command string.
 */
package com.yy.pomodoro.appmodel.callback;

/**
 * 消息回调
 */
public interface ReceivedListener {

    public void onReceived(String cmd);
}
