/*
 * Each send method builds its intent with newIntent, adds the extras for its event and passes it
 * to send, which logs the action and broadcasts through the service. sendNotification instead
 * posts to the notification manager, through one shared channel on newer Android.
 */
package com.yy.pushsvc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.yy.pushsvc.util.PushLog;

/**
 * Hands what the service receives to the apps: a broadcast per app key with the action
 * CommonHelper.getAppKeyStringByAppID(appKey), limited to this package and carrying the
 * CommonHelper.YY_PUSH_KEY_* extras that YYPushMsgBroadcastReceiver reads. Broadcast messages for
 * no app become a system notification.
 */
public class Push2AppMsgSender {

	/**
	 * Channel id for push notifications; created before each one on Android O and later, where a
	 * builder needs a channel.
	 */
	private static final String NOTIFICATION_CHANNEL = "com.yy.pushsvc.notification";

	private final PushService mService;
	/**
	 * Raised before each notify, so ids start at 1 and each notification gets its own id instead
	 * of replacing the previous one.
	 */
	private int mNotificationId = 0;

	/**
	 * The service is the context for broadcasts, system services, resources and the package name.
	 */
	public Push2AppMsgSender(PushService service) {
		mService = service;
	}

	public void sendToken(int appKey, byte[] token) {
		Intent intent = newIntent(appKey);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_TOKEN, token);
		send(intent);
	}

	public void sendRegPushAppRes(int appKey, String account, int resCode) {
		Intent intent = newIntent(appKey);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_REG_PUSH_APP_RES, resCode);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_ACCOUNT, account);
		send(intent);
	}

	public void sendUnregPushAppRes(int appKey, String account, int resCode) {
		Intent intent = newIntent(appKey);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_UNREG_PUSH_APP_RES, resCode);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_ACCOUNT, account);
		send(intent);
	}

	public void sendCustomMsg(int appKey, long uid, long msgID, byte[] payload) {
		Intent intent = newIntent(appKey);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_UID, uid);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_MSGID, msgID);
		intent.putExtra(CommonHelper.YY_PUSH_KEY_PAYLOAD, payload);
		send(intent);
	}

	/**
	 * Shows a notification that opens the app's launcher screen.
	 */
	public void sendNotification(String title, String description) {
		PushLog.inst().log("Push2AppMsgSender.sendNotification title=" + title);
		NotificationManager nm = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					mService.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mService, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(mService);
		}
		// A null title falls back to the app name; the notification is removed when tapped.
		builder.setSmallIcon(R.drawable.yy_bear_logo)
				.setContentTitle(title == null ? mService.getString(R.string.app_name) : title)
				.setContentText(description)
				.setAutoCancel(true);
		// The launch intent is null when the package has no launcher activity, and the
		// notification then opens nothing.
		Intent launch = mService.getPackageManager().getLaunchIntentForPackage(mService.getPackageName());
		if (launch != null) {
			// Request code 0 is the same for every notification, so they share one PendingIntent
			// that is updated in place; newer Android versions require a mutability flag.
			builder.setContentIntent(PendingIntent.getActivity(mService, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(++mNotificationId, builder.getNotification());
	}

	private Intent newIntent(int appKey) {
		// The action names the app the broadcast is for; setPackage keeps it to receivers in this
		// package.
		Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(appKey));
		intent.setPackage(mService.getPackageName());
		// The receiver reads the app key back from this extra.
		intent.putExtra(CommonHelper.YY_PUSH_KEY_APPID, appKey);
		return intent;
	}

	private void send(Intent intent) {
		PushLog.inst().log("Push2AppMsgSender.send action=" + intent.getAction());
		mService.sendBroadcast(intent);
	}
}
