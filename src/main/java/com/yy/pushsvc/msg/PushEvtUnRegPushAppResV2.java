/*
 * Unregister V2 result: after the base fields, unmarshall reads the app id, the account string and
 * the result code, in that order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class PushEvtUnRegPushAppResV2 extends Marshallable {

	public String mAccount;
	public int mAppID;
	public int mResCode;

	public PushEvtUnRegPushAppResV2() {
		setType(EventType.EVENT_UNREG_PUSH_APP_RES_V2);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		mAppID = popInt();
		mAccount = popString16UTF8();
		mResCode = popInt();
	}
}
