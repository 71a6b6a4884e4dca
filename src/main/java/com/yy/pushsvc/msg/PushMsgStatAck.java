package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashMap;
import java.util.Map;

/**
 * The state bits the server has taken, keyed by message id; the service clears them locally.
 */
public class PushMsgStatAck extends Marshallable {

	public Map<Long, Long> msgStat;

	public PushMsgStatAck() {
		setType(EventType.EVENT_PUSH_MSG_STAT_ACK);
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		msgStat = new HashMap<Long, Long>();
		int count = popInt();
		for (int i = 0; i < count; i++) {
			long msgID = popInt64();
			msgStat.put(msgID, popInt64());
		}
	}
}
