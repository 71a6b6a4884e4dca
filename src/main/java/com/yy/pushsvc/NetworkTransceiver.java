package com.yy.pushsvc;

import com.yy.pushsvc.jni.nativeHelper;
import com.yy.pushsvc.util.PushLog;

/**
 * Hands requests to the native library, which sends them to the push server.
 */
public class NetworkTransceiver {

	private nativeHelper mNativeHelper;

	public NetworkTransceiver(nativeHelper helper) {
		mNativeHelper = helper;
	}

	public void sendRequest(int type, byte[] body) {
		try {
			nativeHelper.sendRequest(type, body);
		} catch (UnsatisfiedLinkError e) {
			PushLog.inst().log("NetworkTransceiver.sendRequest lib error, type=" + type);
		}
	}

	public void sendRequest(Marshallable msg) {
		sendRequest(msg.getType(), msg.marshall());
	}
}
