/*
 * Message tagged with the ping event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class APPing extends Marshallable {

	public APPing() {
		setType(EventType.EVENT_PING);
	}
}
