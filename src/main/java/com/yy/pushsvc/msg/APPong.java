/*
 * Message tagged with the pong event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class APPong extends Marshallable {

	public APPong() {
		setType(EventType.EVENT_PONG);
	}
}
