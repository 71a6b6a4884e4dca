/*
 * Posts the app's status-bar notifications for plant results, punch-card reminders, dated events,
 * give-ups and channel messages, and drives vibration, alarm sound and screen wake-up. Most paths
 * fill a NotificationParams through configure and pass it to postNotification. That method cancels
 * every id in activeNotificationIds before it records and posts the new one. Punch-card reminders
 * rotate through punchCardIds and are not tracked for cancellation, and event reminders build
 * their own layout outside this bookkeeping. The "NotificationType" extra tells MainActivity which
 * path opened it: 0 single plant, 1 punch card, 2 multi-player or give-up, 3 event.
 */
package com.yy.pomodoro.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.App;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.CommonChannelActActivity;
import com.yy.pomodoro.activity.global.PunchCardDialogActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppListModel;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.stats.client.Stats;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 状态栏通知，所有状态栏通知都集中在此
 */
public final class NotificationHelper {
	/**
	 * Ids of the punch-card reminders now in rotation, at most five, oldest first;
	 * postNotification does not record these ids in activeNotificationIds.
	 */
	public static final List<Integer> punchCardIds = new ArrayList<Integer>();
	/**
	 * Last id given to a punch-card reminder; each background reminder either increments it or
	 * recycles it from punchCardIds.
	 */
	public static int punchNotificationId = 0x12340003;
	/**
	 * Fixed id for channel messages, so a new channel message replaces the one already shown.
	 */
	public static int channelNotificationId = 0x12340004;

	/**
	 * Ids that the next postNotification or cancelAllNotifications call will cancel; it is shared
	 * static state.
	 */
	public static final List<Integer> activeNotificationIds = new ArrayList<Integer>();

	/**
	 * The pattern used for notification vibrations.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 200, 0, 200 };

	public NotificationHelper() {

	}

	public static void showPlantFailed(Context context, boolean sound, boolean vibrate) {
		// get current host app
		String currentHostApp = getAppLabel(context, App.getTopActivity(context));
		String plantFailedString;
		// An empty label means no host app was identified, so the plain failure text is used and
		// no statistic is logged.
		if (EmptyCheck.isEmpty(currentHostApp)) {
			plantFailedString = context.getString(R.string.str_plant_failed);
		}
		else {
			plantFailedString = context.getString(R.string.str_plant_failed_with_app, currentHostApp);
			
			// send a statistics
			Stats.instance().log(AppModel.INSTANCE.getUserSession().getUid(), "Faile App", 1.0, currentHostApp); // send this for every plant failure with host app package 
		}
		// Type 0 with showSuccessDialog false; when sound is false the sound id passed on is 0.
		showPlantNotification(0, context, sound ? R.raw.plant_failed : 0, context
				.getString(R.string.app_name), plantFailedString, plantFailedString, false, vibrate);
	}

	/**
	 * Returns a display label for the current host app. On API 20 (KITKAT_WATCH) and up it first
	 * searches the app list for the host package and returns the first matching item's name.
	 * Otherwise, or when nothing matches, it asks PackageManager for the label of cm's package.
	 */
	private static String getAppLabel(final Context context, final ComponentName cm) {
		String name = "";
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			// find the app name by package name
			final List<AppListModel.AppItem> apps = AppModel.INSTANCE.getAppListModel().getApps(context);
			String currentHostApp = App.getCurrentHostPackage();
			AppListModel.AppItem currentApp;
			for(Iterator<AppListModel.AppItem> iter = apps.iterator(); iter.hasNext(); ) {
				currentApp = iter.next();
				if(currentApp.packageName.equals(currentHostApp)){
					return currentApp.name;
				}
			}
		}
		
		
		try {
			final PackageManager pm = context.getPackageManager();
			// NameNotFoundException leaves name as the empty string, which the callers treat as no
			// host app.
			name = pm.getApplicationLabel(pm.getApplicationInfo(cm.getPackageName(), 0)).toString();
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return name;
	}

	/**
	 * Single-player success is type 0 with showSuccessDialog true, so showPlantNotification also
	 * opens the success dialog.
	 */
	public static void showPlantSuccess(final Context context, final int soundId, boolean vibrate) {
		showPlantNotification(0, context, soundId, context.getString(R.string.app_name), context
				.getString(R.string.str_plant_success), context.getString(R.string.str_plant_success), true, vibrate);
	}
	
	/**
	 * 发送多人种植成功通知，NotificationType为2。
	 */
	public static void showMultiPlayerPlantSuccess(final Context context, final int soundId, boolean vibrate) {
		LogUtil.info(context, "notify multi-player planting success");
		
		// Type 2 with showSuccessDialog true still opens no dialog, because the dialog is limited
		// to type 0.
		showPlantNotification(2, 
				context, soundId, 
				context.getString(R.string.app_name),
				context.getString(R.string.multi_player_planting_finished),	
				context.getString(R.string.multi_player_planting_finished),				
				true,
				vibrate);
	}
	
	/**
	 * 发送多人模式下种植失败的通知，NotificationType为2。
	 */
	public static void showMultiPlayerPlantFailed(final Context context, boolean vibrate) {
		LogUtil.info(context, "notify multi-player planting failed");
		
		// get current host app
		String currentHostApp = getAppLabel(context, App.getTopActivity(context));
		String plantFailedString;
		if (EmptyCheck.isEmpty(currentHostApp)) {
			plantFailedString = context.getString(R.string.str_plant_failed);
		}
		else {
			plantFailedString = context.getString(R.string.str_plant_failed_with_app, currentHostApp);
			
			// send a statistics
			Stats.instance().log(AppModel.INSTANCE.getUserSession().getUid(), "Faile App", 1.0, currentHostApp); // send this for every plant failure with host app package
		}
		
		// Unlike showPlantFailed, this always passes the failure sound; there is no sound flag.
		showPlantNotification(2, 
				context,
				R.raw.plant_failed,
				context.getString(R.string.app_name),
				plantFailedString,	
				plantFailedString,				
				false,
				vibrate);
	}
	

	/**
	 * Builds a tap intent that reopens MainActivity with the notification type, then posts under
	 * the fixed id 0x12340001, so each plant notification replaces the previous one. The timestamp
	 * id set below only serves as the PendingIntent request code, because configure overwrites
	 * notificationId.
	 */
	private static void showPlantNotification(
			int notificationType,
			final Context context, final int soundId, final String contentTitle,
			final String contentText, final String ticker, final boolean showSuccessDialog, boolean vibrateEnabled) {
		final NotificationParams params = new NotificationParams();

		params.context = context;
		// Casting the millisecond clock to int keeps its low 32 bits, which gives successive calls
		// distinct request codes.
		params.notificationId = (int) System.currentTimeMillis();

		final Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward and drops the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LAUNCH_FROM_NOTIFICATION", true);
		intent.putExtra("NotificationType", notificationType);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, params.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_notification_icon);
		// The decoded icon is kept only if it loaded and is at least the platform's large-icon
		// width; otherwise null is passed on.
		final Bitmap usableLargeIcon = largeIcon == null
				|| largeIcon.getWidth() < context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width) ? null
				: largeIcon;
		params.configure(0x12340001, context, contentIntent, R.drawable.default_notification_icon, usableLargeIcon, contentTitle,
				contentText, ticker, vibrateEnabled);
		postNotification(params, soundId);

		// Show a success dialog as a modal to the user.
		if (showSuccessDialog && notificationType == 0) {
			IntentNavigator.showPlantSuccessDialog(context.getString(R.string.plant_success_notify));
		}
	}

	/**
	 * The habit record is updated first. In the background the user is alerted by a notification,
	 * and in the foreground by sound alone. In both cases the punch dialog is then opened and the
	 * screen woken.
	 */
	public static void showPunchCardNotification(Context context, String msg, int typeId, long createTime) {
		// 从通知打开应用，也要更新打卡信息
		AppModel.INSTANCE.getHabitManager().updatePunchCard(typeId, createTime);

		// 获取选定的声音
		int soundId = AppModel.INSTANCE.getSettingsProxy().getRingResId();

		// 检查震动是否打开
		if (!(AppModel.INSTANCE.getSettingsProxy().getRingResId() == 0) && AppModel.INSTANCE.getSettingsProxy().isVibrate()) {
			vibrate(context);
		}

		if (!App.isForeground(context)) { // 应用在后台
			final NotificationParams params = new NotificationParams();
			params.context = context;
			params.notificationId = (int) System.currentTimeMillis();

			final Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LAUNCH_FROM_NOTIFICATION", true);
			intent.putExtra("NotificationType", 1); // 通知类型，专注，放弃等

			final PendingIntent contentIntent = PendingIntent.getActivity(context, params.notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_logo);
			final Bitmap usableLargeIcon = largeIcon == null
					|| largeIcon.getWidth() < context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width) ? null
					: largeIcon;

			// With five ids in rotation, the oldest is moved to the end and reused, so the new
			// reminder replaces the oldest one shown. Example: with ids A, B, C, D, E the new
			// reminder gets A, and the list becomes B, C, D, E, A.
			if (punchCardIds.size() >= 5) { // 最多显示5条
				punchNotificationId = punchCardIds.get(0);
				punchCardIds.remove(0);
				punchCardIds.add(punchNotificationId);
			}
			else {
				// Below five, a fresh id comes from incrementing, so the first reminder gets
				// 0x12340004.
				punchNotificationId++;
				punchCardIds.add(punchNotificationId);
			}
			params.configure(punchNotificationId, context, contentIntent, R.drawable.notification_logo, usableLargeIcon,
					context.getString(R.string.app_name), msg, msg, true);
			// Because this id is in punchCardIds, postNotification cancels the tracked
			// notifications but does not track this one.
			postNotification(params, soundId);
			LogUtil.debug(context, "show punch dialog background");
		}
		else { // 应用在前台
			// In the foreground no notification is posted, and playAlarmSound stays quiet when the
			// ring id is 0.
			playAlarmSound(soundId);
		}

		// 显示打卡提示界面
		Context app = AppModel.INSTANCE.getContext();
		Intent intent = new Intent(app, PunchCardDialogActivity.class);
		intent.putExtra("msgId", 0);
		intent.putExtra("msg", msg);
		intent.putExtra("type_id", typeId);
		intent.putExtra("habit_create_time", createTime);
		// 打卡时间10分钟，此参数也传给打卡界面
		long afterTenMinutes = System.currentTimeMillis() + 10 * 60 * 1000;
		intent.putExtra("alarm_time", afterTenMinutes);
		// NEW_TASK is needed because app is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);

		// Runs for every reminder, in the foreground or the background, after the dialog has been
		// started.
		wakeScreen(context);
	}

	/**
	 * Builds its own notification with a custom layout and a delay button instead of using
	 * postNotification. It therefore cancels no tracked notifications and is not cancelled by
	 * cancelAllNotifications.
	 */
	public static void showEventNotification(EventInfo event) {
		LogUtil.debug("notification", "notification event:", DateUtils.formatDate(new CalendarDate(new Date(event.time))));

		Context context = AppModel.INSTANCE.getContext();
		// One timestamp id serves as the notification id and as both PendingIntent request codes.
		// It is also passed to the delay service, which lets that service cancel this exact
		// notification.
		final int id = (int) System.currentTimeMillis();
		final String packageName = context.getPackageName();
		int soundId = AppModel.INSTANCE.getSettingsProxy().getRingResId();
		if(!(AppModel.INSTANCE.getSettingsProxy().getRingResId() == 0) && AppModel.INSTANCE.getSettingsProxy().isVibrate()){ 
			// Vibrate the phone
			vibrate(context);
		}

		final Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LAUNCH_FROM_NOTIFICATION", true);
		intent.putExtra("NotificationType", 3); // 纪念日
		intent.putExtra("Time", event.time);
		// With flag 0, an existing PendingIntent with an equal intent and the same request code is
		// reused unchanged, extras included.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, 0);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setOngoing(true);
		builder.setSmallIcon(R.drawable.default_notification_icon);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(R.string.app_name));

		final RemoteViews remoteViews = new RemoteViews(packageName, R.layout.item_event_notification);

		// delay button: remind again ten minutes later
		Intent cancelIntent = new Intent(context, Alarm.CancelEventNotificationService.class);
		cancelIntent.putExtra("CreateTime", event.milli);
		// Asks for another reminder 600000 ms (ten minutes) from now.
		cancelIntent.putExtra("Time", System.currentTimeMillis()
				+ 10 * 60 * 1000);
		cancelIntent.putExtra("NotificationId", id);
		PendingIntent pending = PendingIntent.getService(context, id, cancelIntent, 0);

		String title = event.name;
		// Type 1 appends the birthday suffix to the event name.
		if (event.type == 1) { // birthday
			title += context.getString(R.string.calendar_birth);
		}
		remoteViews.setTextViewText(R.id.tv_title, title);
		remoteViews.setTextViewText(R.id.tv_time, event.notificationTime());
		remoteViews.setOnClickPendingIntent(R.id.iv_delay_event_remind, pending);
		builder.setContent(remoteViews);
		builder.setTicker(event.name);

		// do not need to vibrate
		builder.setVibrate(null);

		// Set the app Alarm ring tone unless in silent mode.
		if (!(AppModel.INSTANCE.getSettingsProxy().getRingResId() == 0)) {
			// The sound is the app's raw resource, addressed by an android.resource URI built from
			// the package name and the resource id.
			String alertUri = "android.resource://" + packageName + "/" + soundId;
			builder.setSound(Uri.parse(alertUri));
		}

		builder.setContentIntent(contentIntent);

		final Notification notification = builder.build();
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);

	}

	/**
	 * @param params
	 *            The object that parameterized this notification.
	 * @param soundId
	 *            The raw resource id of the sound to be played.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static void postNotification(final NotificationParams params, int soundId) {

		// Cancel previous notifications.
		cancelAllNotifications(params.context);

		// The id is recorded only after the earlier ones are cancelled, so the list then holds
		// just this id. Punch-card ids are not recorded, so several punch reminders can stay shown.
		if (!punchCardIds.contains(params.notificationId)) {
			// Only this id is kept for the next cancel; earlier tracked ids have just been
			// cancelled and cleared.
			activeNotificationIds.add(params.notificationId);
		}

		// Build the notification object.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(params.context);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(params.autoCancel);
		builder.setOnlyAlertOnce(true);
		builder.setOngoing(params.ongoing);
		builder.setSmallIcon(params.smallIcon);
		builder.setContentTitle(params.contentTitle);
		builder.setContentText(params.contentText);
		builder.setTicker(params.ticker);
		// VIBRATE_PATTERN holds alternating off and on times in ms: 0 delay, 200 on, 0 off, 200
		// on, so about 400 ms of vibration.
		builder.setVibrate(params.vibrateEnabled ? VIBRATE_PATTERN : null);

		// Set the app Alarm ring tone unless in silent mode.
		final String packageName = params.context.getPackageName();
		if (!(AppModel.INSTANCE.getSettingsProxy().getRingResId() == 0)) {
			final String alertUri = "android.resource://" + packageName + "/" + soundId;
			// configure always sets soundEnabled to true, so the sound depends only on the ring
			// id; with id 0 no sound is set.
			builder.setSound(params.soundEnabled ? Uri.parse(alertUri) : null);
		}

		builder.setContentIntent(params.contentIntent);

		final Notification notification = builder.build();

		final NotificationManager manager = (NotificationManager) params.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification, which is how the
		// fixed plant and channel ids keep one entry each.
		manager.notify(params.notificationId, notification);
	}
	
	public static void vibrate(Context context){
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 100, vibrates 400, waits 100 and vibrates 400 ms; -1 plays it once
		// without repeating.
		vib.vibrate(new long[] { 100, 400, 100, 400 }, -1); // Vibrate
	}

	public static void playAlarmSound(int soundId) {
		if (!(AppModel.INSTANCE.getSettingsProxy().getRingResId() == 0)) {
			// Plays the soundId that was passed in; the setting is read only to check for silence.
			Alarm.playSound(soundId);
		}
	}

	public static void cancelAllNotifications(Context context) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 取消之前发出的所有通知
		for (Integer id : activeNotificationIds) {
			// Only ids recorded through postNotification are cancelled; punch-card and event
			// notifications stay on screen.
			manager.cancel(id);
		}

		// Clearing after the loop means later calls cancel only ids recorded since.
		activeNotificationIds.clear();

	}

	public static void cancelNotification(Context context, int notificationId) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels any id, including the punch-card and event ids that cancelAllNotifications does
		// not track.
		manager.cancel(notificationId);
	}

	/**
	 * A class that represents the parameters of a notification.
	 */
	public static final class NotificationParams {
		/**
		 * The id that postNotification passes to NotificationManager.notify; callers set a
		 * timestamp here for the request code, and configure then overwrites it with the id it is
		 * given.
		 */
		public int notificationId;
		public Context context;
		public boolean autoCancel;
		public boolean ongoing;
		public PendingIntent contentIntent;
		public int smallIcon;
		public Bitmap largeIcon;
		public String contentTitle;
		public String contentText;
		public String ticker;
		public boolean soundEnabled;
		public boolean vibrateEnabled;

		/**
		 * @param context
		 *            The application context.
		 * @param contentIntent
		 *            The intent to launch when the notification is clicked.
		 * @param smallIcon
		 *            The small image to be displayed with this alert.
		 * @param largeIcon
		 *            The large image to be displayed with this alert.
		 * @param contentTitle
		 *            The title to be displayed with this alert.
		 * @param contentText
		 *            The content message to be displayed with this alert.
		 * @param ticker
		 *            The ticker text to be displayed when the notification is
		 *            posted.
		 */
		public final void configure(final int id, final Context context, final PendingIntent contentIntent,
				final int smallIcon, final Bitmap largeIcon, final String contentTitle, final String contentText,
				final String ticker, boolean vibrateEnabled) {
			this.notificationId = id;
			this.context = context;
			this.contentIntent = contentIntent;
			this.smallIcon = smallIcon;
			this.contentTitle = contentTitle;
			// configure always sets autoCancel, ongoing and soundEnabled to true, so callers
			// cannot switch them off through it.
			this.autoCancel = true;
			this.ongoing = true;
			this.contentText = contentText;
			this.ticker = ticker;
			this.vibrateEnabled = vibrateEnabled;
			this.soundEnabled = true;
			this.largeIcon = largeIcon;
		}
	}

	public static void showGiveUpNotification(Context context, String nickName) {
		// nickName is prefixed to the give-up suffix without a separator.
		String showText = nickName + context.getString(R.string.give_up_notice_suffix);

		// Type 2, sound id 0, no dialog and no vibration.
		showPlantNotification(2, context, 0, context.getString(R.string.app_name),
				showText, showText, false, false);

	}

	public static void showChannelNotification(Context context, String title, String msg, String url) {
		final NotificationParams params = new NotificationParams();
		params.context = context;
		params.notificationId = (int) System.currentTimeMillis();

		final Intent intent = new Intent(context, CommonChannelActActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LAUNCH_FROM_NOTIFICATION", true);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		final PendingIntent contentIntent = PendingIntent.getActivity(context, params.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_notification_icon);
		final Bitmap usableLargeIcon = largeIcon == null
				|| largeIcon.getWidth() < context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width) ? null
				: largeIcon;
		// Posts under channelNotificationId, with the user's selected ring id as the sound.
		params.configure(channelNotificationId, context, contentIntent, R.drawable.default_notification_icon, usableLargeIcon, context.getString(R.string.app_name),
				msg, msg, true);
		postNotification(params, AppModel.INSTANCE.getSettingsProxy().getRingResId());
		
	}
	
	/**
	 * 点亮屏幕，10秒后释放
	 */
	@SuppressWarnings("deprecation")
	public static void wakeScreen(Context context) {
		PowerManager powManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wakeLock = powManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bright");
		wakeLock.acquire();
		// The main handler releases the lock after 10000 ms; the final local lets the runnable
		// reach it.
		AppModel.INSTANCE.getMainHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				wakeLock.release();
			}
		}, 10000);
	}
}
