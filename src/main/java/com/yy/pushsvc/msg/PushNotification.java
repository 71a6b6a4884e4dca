/*
 * Server notice that messages are waiting: a message count and a status, both ints, written and
 * read in that order. StateConnected sizes its fetch from the count.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class PushNotification extends Marshallable {
	public int msgCount;
	public int mStatus; // notify status sent by the push server
	
	@Override
	public byte[] marshall() {
		pushInt(this.msgCount);
		pushInt(mStatus);
		
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		this.msgCount = popInt();
		mStatus = popInt();
	}

}
