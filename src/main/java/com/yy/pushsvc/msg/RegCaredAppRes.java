/*
 * Reply to the cared-app registration: unmarshall reads one int result code after the base fields.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class RegCaredAppRes extends Marshallable {

	public int resCode;

	public RegCaredAppRes() {
		setType(EventType.EVENT_REG_CARED_APP_RES);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		resCode = popInt();
	}
}
