package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

public class FetchPushMsgRes extends Marshallable {
	
	private List<PushMessage> extInfo;
	public boolean mRemainer;
	public long maxBroadId;
	
	public FetchPushMsgRes() {
		extInfo = new LinkedList<PushMessage>();
	}
	
	@Override
	public byte[] marshall() {
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		
		extInfo.clear();
		int count = this.popInt();
		while ((count--) > 0) {
			PushMessage msg = new PushMessage();
			msg.appKey = popInt();
			msg.uid = popInt64();
			msg.msgID = popInt64();
			msg.msgType = popInt();
			msg.msgBody = popBytes();
			
			extInfo.add(msg);
		}
		
		mRemainer = popBool();
		maxBroadId = popInt64();
	}

	public List<PushMessage> getMsgs() {
		return this.extInfo;
	}
}
