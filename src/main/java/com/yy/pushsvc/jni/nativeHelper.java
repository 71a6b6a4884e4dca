package com.yy.pushsvc.jni;

public class nativeHelper {
	private INativeEventHandler eventHandler = null;

	public static native void setup(char platform, byte[] version,
			byte[] loginIp, byte[] backIp, int port, byte[] etc, long protorcol);
	
	public nativeHelper(INativeEventHandler handler) {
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
