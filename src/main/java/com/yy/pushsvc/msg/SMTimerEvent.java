package com.yy.pushsvc.msg;

/**
 * A state machine timer firing; key names the timer.
 */
public class SMTimerEvent {
	public String key;
}
