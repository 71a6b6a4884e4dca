/*
 * Message tagged with the login event type, with no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class PushLogin extends Marshallable {

	public PushLogin() {
		setType(EventType.EVENT_LOGIN);
	}
}
