/*
 * Keeps the push connection alive by firing a wakeup alarm every three minutes of elapsed real
 * time and turning each firing into a ping event, delivered to the service on the main thread.
 * onStartCommand registers a receiver for the alarm action and then arms a repeating alarm whose
 * intent is bound to this package. onDestroy cancels the alarm and unregisters the receiver. The
 * receiver field acts as the started flag.
 */
package com.yy.pushsvc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.util.PushLog;

/**
 * Heartbeat of the push connection: a repeating alarm with the push alarm action; each tick is
 * handed to the service's state machine as a ping event (the connected state sends APPing).
 */
public class PushKeepaliveMgr {

	private static final long PING_INTERVAL_MS = 3 * 60 * 1000;

	private final PushService mService;
	private PendingIntent mAlarmIntent;
	private BroadcastReceiver mAlarmReceiver;

	public PushKeepaliveMgr(PushService service) {
		mService = service;
	}

	public void onStartCommand() {
		// A non-null receiver means setup already ran, so a repeated start command neither
		// registers twice nor arms a second alarm.
		if (mAlarmReceiver != null) {
			return;
		}
		mAlarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PushLog.inst().log("PushKeepaliveMgr ping tick");
				mService.sendEventToServiceOnMainThread(EventType.EVENT_PING, null);
			}
		};
		IntentFilter filter = new IntentFilter(CommonHelper.getAlarmFilterStr());
		// From API 33 the export flag is required; the alarm intent names this package, so the
		// receiver can stay unexported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mService.registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mService.registerReceiver(mAlarmReceiver, filter);
		}

		Intent intent = new Intent(CommonHelper.getAlarmFilterStr());
		intent.setPackage(mService.getPackageName());
		mAlarmIntent = PendingIntent.getBroadcast(mService, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
		// The first tick comes one interval after start, e.g. 180000 ms, and then every 180000 ms;
		// the elapsed-realtime wakeup type counts sleep time and wakes the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PING_INTERVAL_MS,
				PING_INTERVAL_MS, mAlarmIntent);
	}

	public void onDestroy() {
		if (mAlarmIntent != null) {
			AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
			am.cancel(mAlarmIntent);
			mAlarmIntent = null;
		}
		if (mAlarmReceiver != null) {
			mService.unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}
}
