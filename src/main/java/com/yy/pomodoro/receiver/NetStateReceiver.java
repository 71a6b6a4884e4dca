/*
 * Reacts to connectivity-change broadcasts. When the mobile network or the Wi-Fi network reports
 * connected, it asks the app model's managers to upload pending records, pending habits, check-ins
 * and calendar events.
 */
package com.yy.pomodoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.pomodoro.appmodel.AppModel;

public class NetStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Either network type can be missing on a device, so each NetworkInfo is null-checked;
			// when neither is connected the uploads are skipped.
			if ((mobNetInfo != null && mobNetInfo.isConnected())
					|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
				// 当前有网络
				try {
					// The four calls run in this order inside one try; an exception from any of
					// them skips the rest and is swallowed, so the receiver never throws.
					AppModel.INSTANCE.getRecordManager().uploadPendingRecords();
					AppModel.INSTANCE.getHabitManager().uploadPendingHabits();
					AppModel.INSTANCE.getHabitManager().syncCheckIns();
					AppModel.INSTANCE.getCalendarManager().uploadEvents();
				} catch (Exception ex) {
				}
			}
		}
	}

}
