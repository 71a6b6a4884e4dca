/*
 * Shows short, centred toasts with a custom layout. The last Toast is kept through a weak
 * reference, so later calls only swap its text and show it again instead of building a new toast.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.pomodoro.R;

import java.lang.ref.WeakReference;

public final class ToastUtils {
	/**
	 * The cached toast can be garbage-collected; once the reference is cleared, the next call
	 * builds a fresh one.
	 */
	private static WeakReference<Toast> cachedToast = new WeakReference<Toast>(null);

	public static void showToast(Context context, String message) {
		showOrUpdateToast(context, message);
	}

	private static Toast showOrUpdateToast(Context context, String message) {
		Toast toast = cachedToast.get();
		if (toast == null) {
			// The application context is used so the cached toast and its view do not hold on to
			// an activity.
			Context appContext = context.getApplicationContext();
			LayoutInflater inflater = LayoutInflater.from(appContext);
			View layout = inflater.inflate(R.layout.toast_view, null);
			TextView text = (TextView) layout.findViewById(R.id.tv_toast);
			text.setText(message);
			toast = new Toast(appContext);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			cachedToast = new WeakReference<Toast>(toast);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			// On reuse only the text changes; duration and gravity stay as they were set at
			// creation.
			View layout = toast.getView();
			TextView text = (TextView) layout.findViewById(R.id.tv_toast);
			text.setText(message);
		}
		toast.show();

		return toast;
	}

	public static void showToastById(Context context, int messageId) {
		String message = context.getString(messageId);
		showOrUpdateToast(context, message);
	}
}
