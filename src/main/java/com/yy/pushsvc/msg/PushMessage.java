/*
 * One pushed message as FetchPushMsgRes decodes it, plus delivery-state flags.
 */
package com.yy.pushsvc.msg;

public class PushMessage {
	
	/**
	 * The flags are distinct bits that can be OR-ed together: service-received plus opened is 0x1
	 * | 0x04 = 0x5.
	 */
	public static final long MSG_STATE_SERVICE_RECEIVED = 0x1;
	public static final long MSG_STATE_APP_RECEIVED = 0x02;
	public static final long MSG_STATE_OPENED = 0x04;

	public int appKey;
	public long uid;
	public long msgID;
	public int msgType;
	public byte[] msgBody;
	
}
