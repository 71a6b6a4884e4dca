/*
 * Acknowledges fetched messages. On the wire: the ID count, each ID as an int64, then the notify
 * status and the elapsed milliseconds. IDs are kept in a set, so a duplicate ID is sent once.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashSet;
import java.util.Set;

public class FetchPushMsgAck extends Marshallable {

	/**
	 * HashSet iteration order is unspecified, so IDs go out in no particular order, not in the
	 * order they were added.
	 */
	private Set<Long> idSet;
	public int mStatus; // notify status taken from the push notification
	public int mTimeCost; // batch msg time cost (in millisecond)
	
	public FetchPushMsgAck() {
		idSet = new HashSet<Long>();
		setType(EventType.EVENT_FETCH_PUSH_MSG_ACK);
	}
	
	public void addKey(Long key) {
		this.idSet.add(key);
	}
	
	@Override
	public byte[] marshall() {
		pushInt(idSet.size());
		
		for (Long l : idSet) {
			pushInt64(l);
		}
		
		pushInt(mStatus);
		pushInt(mTimeCost);
		
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		// Cleared first so that unmarshalling into a reused object does not keep IDs from an
		// earlier buffer.
		idSet.clear();
		int count = popInt();
		for (int i = 0; i < count; i++) {
			long id = popInt64();
			idSet.add(id);
		}
		
		mStatus = popInt();
		mTimeCost = popInt();
	}
	
}
