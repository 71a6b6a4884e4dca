package com.yy.pomodoro.util;

import android.support.v4.app.FragmentActivity;

import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;

/**
 * Reminders of calendar events and system messages: as a notification, or, on a screen that shows
 * reminders in dialog mode, as a dialog on that screen.
 */
public final class ReminderUtil {

	private static FragmentActivity host;

	private ReminderUtil() {
	}

	/** The screen that shows the next reminder dialogs. */
	public static void prepareReminder(FragmentActivity activity) {
		host = activity;
	}

	public static void onActivityFinished(FragmentActivity activity) {
		if (host == activity) {
			host = null;
		}
	}

	/** The event as a notification. */
	public static void notifyEvent(EventInfo event) {
		NotificationHelper.showEventNotification(event);
	}

	/** The message in a dialog on the prepared screen; the button closes it. */
	public static void showMessage(String msg) {
		if (host == null) {
			return;
		}
		ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
		params.setMessage(msg);
		params.setCallback(new ButtonCallbacks.ButtonListener() {
			@Override
			public void onPositiveButtonClicked(int dialogId) {
				AppModel.INSTANCE.getTaskDialogController().dismissDialog();
			}

			@Override
			public void onNegativeButtonClicked(int dialogId) {
				AppModel.INSTANCE.getTaskDialogController().dismissDialog();
			}
		});
		AppModel.INSTANCE.getTaskDialogController().showDialog(host, params.create());
	}

	/** The event (its name and time) in a dialog on the prepared screen. */
	public static void showEvent(EventInfo event) {
		showMessage(event.name + "\n" + event.notificationTime());
	}
}
