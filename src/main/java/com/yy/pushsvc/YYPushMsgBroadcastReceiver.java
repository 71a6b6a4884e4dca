/*
 * Turns push broadcasts into calls on hook methods that are empty here, so a subclass supplies the
 * behaviour. Each extra the intent carries (payload, token, registration result, unregistration
 * result) is checked in that fixed order, so one intent can fire several hooks. A payload is
 * reported to PushMgr by message ID after its hook runs. A token is saved in PushConfig before its
 * hook sees it.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.util.PushLog;

public class YYPushMsgBroadcastReceiver extends BroadcastReceiver {
	private static final String USER_TAG = "YYPushTest";
	private static final String TAG = "YYPushMsgBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(USER_TAG, "received msg in customized broadcast receiver.");
		PushLog.inst().log(TAG + "  received msg, intent action=" + (intent==null?"null":intent.getAction()));
		
		if (intent.hasExtra("payload")) {
			Log.i(USER_TAG, "intent contens payload.");
			// A missing uid or MsgID extra reads as 0. The same MsgID is read again below for
			// PushMgr.
			onPushMessageReceived(intent.getLongExtra("uid", 0), intent.getLongExtra("MsgID", 0),
					intent.getByteArrayExtra("payload"), context);
			PushMgr.getInstace().onMsgReceived(intent.getLongExtra("MsgID", 0));
		}
		
		if (intent.hasExtra("token")) {
			Log.i(USER_TAG, "intent contains token.");
			byte[] token =  intent.getByteArrayExtra("token");
			// The token is stored before onTokenReceived runs, so the hook can already read it
			// from PushConfig.
			PushConfig.getPushConfig().setToken(token);
	
			onTokenReceived(token, context);
		}
		
		if (intent.hasExtra("RegPushAppRes")) {
			Log.i(USER_TAG, "intent contains reg push app res.");
			// A result extra of another type reads as the -1 default.
			onRegPushAppRes(intent.getIntExtra("RegPushAppRes", -1), intent.getStringExtra("account"));
		}
		
		if (intent.hasExtra("UnregPushAppRes")) {
			Log.i(USER_TAG, "intent contains unreg push app res.");
			onUnregPushAppRes(intent.getIntExtra("UnregPushAppRes", -1), intent.getStringExtra("account"));
		}
	}
	
	public void onTokenReceived(byte[] token, Context context) {
		
	}
	
	public void onPushMessageReceived(long uid, long msgID, byte[] message, Context context) {
		
	}

	public void onRegPushAppRes(int resCode, String account) {
		
	}
	
	public void onUnregPushAppRes(int resCode, String account) {
			
	}
}
