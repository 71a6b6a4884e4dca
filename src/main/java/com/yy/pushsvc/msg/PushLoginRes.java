/*
 * Login reply: unmarshall reads the result code and then the token bytes, so the field order must
 * match the sender's.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class PushLoginRes extends Marshallable {

	public int resCode; // 200 = logged in
	public byte[] tokenID;

	public PushLoginRes() {
		setType(EventType.EVENT_LOGIN_RES);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		resCode = popInt();
		tokenID = popBytes();
	}
}
