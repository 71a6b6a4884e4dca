/*
 * Decodes the server's result for a V2 app registration: an int app ID, an account read with
 * popString16UTF8, then an int result code, in that order.
 */
package com.yy.pushsvc.msg;

import android.util.Log;

import com.yy.pushsvc.Marshallable;

public class PushEvtRegPushAppResV2 extends Marshallable {

	public String mAccount;
	public int mAppID;
	public int mResCode;
	
	@Override
	public void unmarshall(byte[] buf) {
		Log.i("PushEvtRegPushAppResV2", "unmarshall buf length" + buf.length);
		super.unmarshall(buf);
		mAppID = popInt();
		mAccount = popString16UTF8();
		mResCode = popInt();
	}
}
