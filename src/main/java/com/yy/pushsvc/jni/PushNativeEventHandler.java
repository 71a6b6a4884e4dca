/*
 * Bridges native events into the service. The event type picks an empty message object from
 * EventType.newMessage, the raw bytes are unmarshalled into it, and the result is handed to
 * PushService to run on its main thread. Types with no message class are only logged.
 */
package com.yy.pushsvc.jni;

import android.util.Log;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.EventType;

public class PushNativeEventHandler implements INativeEventHandler {

	public PushService mContext;
	
	public PushNativeEventHandler(PushService context) {
		mContext = context;
	}
	
	@Override
	public void onEvent(int type, byte[] content) {
		Marshallable msg = EventType.newMessage(type);
		// newMessage returns null for codes it has no case for, for example 19, so those events
		// are dropped.
		if (msg != null) {
			msg.unmarshall(content);
			Log.i("state", "msg from native, eventtype = " + type);
			mContext.sendEventToServiceOnMainThread(type, msg);
		} else {
			Log.e("state", "invalid msg type=" + type);
			
		}
		
	}

}
