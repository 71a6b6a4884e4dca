/*
 * Message tagged with the force-out event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class ForceOut extends Marshallable {

	public ForceOut() {
		setType(EventType.EVENT_FORCE_OUT);
	}
}
