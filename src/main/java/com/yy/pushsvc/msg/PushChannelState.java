/*
 * Channel state event: unmarshall reads the base fields, then one int that becomes the state code.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * state: 1 connected, 2 broken, 0 or 3 reconnecting.
 */
public class PushChannelState extends Marshallable {

	public int state;

	public PushChannelState() {
		setType(EventType.EVENT_CHANNEL_STATE);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		state = popInt();
	}
}
