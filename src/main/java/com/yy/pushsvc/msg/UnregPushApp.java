/*
 * Message tagged with the unregister event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class UnregPushApp extends Marshallable {

	public UnregPushApp() {
		setType(EventType.EVENT_UNREG_PUSH_APP);
	}
}
