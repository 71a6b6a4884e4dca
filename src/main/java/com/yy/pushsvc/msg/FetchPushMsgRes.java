/*
 * Decodes the server's reply to a fetch. The buffer holds a count-prefixed list of messages
 * (appKey, uid, msgID, msgType, body), then a flag for whether more remain, then the server's
 * maximum broadcast ID. marshall adds no fields of its own.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

public class FetchPushMsgRes extends Marshallable {
	
	private List<PushMessage> msgList;
	public boolean mRemainer;
	public long maxBroadId;
	
	public FetchPushMsgRes() {
		msgList = new LinkedList<PushMessage>();
	}
	
	@Override
	public byte[] marshall() {
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		
		msgList.clear();
		int count = this.popInt();
		// A count of 0 or less leaves the list empty.
		while ((count--) > 0) {
			PushMessage msg = new PushMessage();
			msg.appKey = popInt();
			msg.uid = popInt64();
			msg.msgID = popInt64();
			msg.msgType = popInt();
			msg.msgBody = popBytes();
			
			msgList.add(msg);
		}
		
		mRemainer = popBool();
		maxBroadId = popInt64();
	}

	/**
	 * Returns the internal list itself, not a copy, so callers share it with this object.
	 */
	public List<PushMessage> getMsgs() {
		return this.msgList;
	}
}
