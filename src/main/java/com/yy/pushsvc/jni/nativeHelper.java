/*
 * Java side of the native push library. Static native methods configure, start and stop the
 * service and send requests. Each instance calls nativeInit from its constructor, and onEvent
 * relays native callbacks to the stored handler.
 */
package com.yy.pushsvc.jni;

public class nativeHelper {
	private INativeEventHandler eventHandler = null;

	public static native void setup(char platform, byte[] token,
			byte[] deviceId, byte[] model, int version, byte[] mac, long maxBroadId);
	
	public nativeHelper(INativeEventHandler handler) {
		// The handler is assigned before nativeInit runs, so onEvent already has a handler if
		// native code calls back during init.
		this.eventHandler = handler;
		nativeInit();
	}
	
	public void onEvent(int type, byte[] content) {
		eventHandler.onEvent(type, content);
	}
	
	public static native void startService();
	public static native void stopService();
	
	public static native void sendRequest(int requestType, byte[] requestContent);
	public native void nativeInit();
}
