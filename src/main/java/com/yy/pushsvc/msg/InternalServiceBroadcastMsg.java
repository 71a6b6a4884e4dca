package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * The body of a PushMessage: a title and description for a notification, and the app's payload
 * (for a log upload request, the date range).
 */
public class InternalServiceBroadcastMsg extends Marshallable {

	public String title;
	public String description;
	public byte[] payload;

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		title = popString16UTF8();
		description = popString16UTF8();
		payload = popBytes();
	}
}
