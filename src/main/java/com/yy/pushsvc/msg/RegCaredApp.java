/*
 * Cared-app registration: marshall pushes the device id, the token id, the key count and then each
 * key, and lets the base class build the buffer last.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.ArrayList;
import java.util.List;

public class RegCaredApp extends Marshallable {

	public byte[] deviceID;
	public byte[] tokenID;
	public List<Integer> appKeys = new ArrayList<Integer>();

	public RegCaredApp() {
		setType(EventType.EVENT_REG_CARED_APP);
	}

	@Override
	public byte[] marshall() {
		pushBytes(deviceID);
		pushBytes(tokenID);
		pushInt(appKeys.size());
		for (Integer appKey : appKeys) {
			pushInt(appKey);
		}
		return super.marshall();
	}
}
