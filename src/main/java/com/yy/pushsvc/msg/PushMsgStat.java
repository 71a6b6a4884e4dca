package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the state bits (PushMessage.MSG_STATE_*) of stored messages, keyed by message id.
 */
public class PushMsgStat extends Marshallable {

	public Map<Long, Long> msgStat = new HashMap<Long, Long>();
	public byte[] token;

	public PushMsgStat() {
		setType(EventType.EVENT_PUSH_MSG_STAT);
	}

	@Override
	public byte[] marshall() {
		pushBytes(token);
		pushInt(msgStat.size());
		for (Map.Entry<Long, Long> entry : msgStat.entrySet()) {
			pushInt64(entry.getKey());
			pushInt64(entry.getValue());
		}
		return super.marshall();
	}
}
