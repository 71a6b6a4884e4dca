package com.yy.pomodoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;

/**
 * Screen off and on while a focus runs. With the screen off the lock screen is in front, which is
 * no foreign app: the running focus task is marked interrupted, so its foreground check skips until
 * the user is back in the app.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	private final AppFocusTask task;

	/** Acts on the single-player focus task running at the time of the broadcast. */
	public ScreenStateReceiver() {
		this(null);
	}

	/** Acts on the given task. */
	public ScreenStateReceiver(AppFocusTask task) {
		this.task = task;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.info(this, "screen state: %s", action);
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			AppFocusTask target = task != null ? task : AppModel.INSTANCE.getTaskManager().getTask();
			if (target != null) {
				target.markInterrupted();
			}
		}
	}
}
