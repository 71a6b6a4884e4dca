/*
 * Message tagged with the unregister result event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class UnregPushAppRes extends Marshallable {

	public UnregPushAppRes() {
		setType(EventType.EVENT_UNREG_PUSH_APP_RES);
	}
}
