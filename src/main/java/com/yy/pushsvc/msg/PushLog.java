package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * One log line from the native library.
 */
public class PushLog extends Marshallable {

	public byte[] log;

	public PushLog() {
		setType(EventType.EVENT_NATIVE_LOG);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		log = popBytes();
	}
}
