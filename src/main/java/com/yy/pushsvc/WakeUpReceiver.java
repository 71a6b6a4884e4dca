/*
 * On the first broadcast in the process, marks WakeUpHelper as initialised and auto-started and
 * initialises PushMgr with the application context, which outlives the receiver. Later broadcasts
 * are only logged with their action.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.util.PushLog;

public class WakeUpReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		if(WakeUpHelper.instance().getInit() == false)
		{
			WakeUpHelper.instance().setInit();
			WakeUpHelper.instance().setServiceAutoStart();
			PushLog.inst().log(this.getClass().getSimpleName()+".onReceive init intent action=" + (intent == null ? "null" : intent.getAction()));
			PushMgr.getInstace().init(context.getApplicationContext());
		}
		else
		{
			PushLog.inst().log(this.getClass().getSimpleName()+".onReceive broadcast intent action=" + (intent == null ? "null" : intent.getAction()));
		}
	}
}
