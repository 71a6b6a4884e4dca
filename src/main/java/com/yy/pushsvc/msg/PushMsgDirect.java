package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

/**
 * Messages the server pushes without a fetch: the same list as FetchPushMsgRes, with no remainder
 * flag.
 */
public class PushMsgDirect extends Marshallable {

	public List<PushMessage> msgList = new LinkedList<PushMessage>();
	public long maxBroadId;

	public PushMsgDirect() {
		setType(EventType.EVENT_MSG_DIRECT);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		msgList.clear();
		int count = popInt();
		while ((count--) > 0) {
			PushMessage msg = new PushMessage();
			msg.appKey = popInt();
			msg.uid = popInt64();
			msg.msgID = popInt64();
			msg.msgType = popInt();
			msg.msgBody = popBytes();
			msgList.add(msg);
		}
		maxBroadId = popInt64();
	}
}
