/*
 * Keeps the service in the foreground while planting by posting a notification whose tap reopens
 * MainActivity. Each start rebuilds the notification and posts it under the same foreground id, so
 * repeated starts replace it rather than adding more.
 */
package com.yy.pomodoro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;

public class PlantService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.default_notification_icon);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.planting_notify));
		builder.setTicker(getString(R.string.planting_notify));
		Intent launchIntent = new Intent(getApplicationContext(),
				MainActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These extras tag the launch as coming from a notification, with notification type 0.
		launchIntent.putExtra("LAUNCH_FROM_NOTIFICATION", true);
		launchIntent.putExtra("NotificationType", 0);
		// The current time cast to int serves as the request code, so starts at different times
		// usually get different PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras when the
		// request code matches an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(),
				(int) System.currentTimeMillis(), launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		startForeground(10066329, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true also removes the notification.
		stopForeground(true);
	}

}
