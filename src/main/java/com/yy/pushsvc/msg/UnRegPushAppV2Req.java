/*
 * V2 unregister request with the same layout as RegPushAppV2Req: app id, device id, account and
 * ticket, followed by the base class's marshall.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class UnRegPushAppV2Req extends Marshallable {

	public int mAppID;
	public byte[] mDeviceID;
	public String mAccount;
	public byte[] mTicket;

	public UnRegPushAppV2Req() {
		setType(EventType.EVENT_UNREG_PUSH_APP_V2);
	}

	@Override
	public byte[] marshall() {
		pushInt(mAppID);
		pushBytes(mDeviceID);
		pushString16(mAccount);
		pushBytes(mTicket);
		return super.marshall();
	}
}
