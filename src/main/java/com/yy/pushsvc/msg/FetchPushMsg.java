/*
 * Request asking the server for waiting messages: a message-count limit written as an int, then
 * the highest broadcast ID held locally written as an int64. unmarshall reads them back in the
 * same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class FetchPushMsg extends Marshallable {

	/**
	 * This static is not final. StateConnected adds it to the notified count, so a notice of 5
	 * messages asks for up to 25.
	 */
	public static int FETCH_PUSH_MSG_LIMIT_BUFFER = 20;
	
	public int maxMsgLimit;
	public long maxBroadId;
	
	public FetchPushMsg() {
		super.setType(EventType.EVENT_FETCH_PUSH_MSG);
	}
	
	@Override
	public byte[] marshall() {
		this.pushInt(this.maxMsgLimit);
		this.pushInt64(this.maxBroadId);
		
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		this.maxMsgLimit = this.popInt();
		this.maxBroadId = this.popInt64();
	}
	
}
