package com.yy.pushsvc.jni;

/**
 * Receives the events the native library reports: an EventType code and the message bytes.
 */
public interface INativeEventHandler {
	void onEvent(int type, byte[] content);
}
