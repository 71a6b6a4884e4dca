package com.yy.pomodoro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.receiver.MiPushMessageReceiver;

import java.util.List;

/**
 * The application: builds the model once per process, and gives the main-thread helpers the
 * model and the receivers use.
 */
public class App extends Application {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Handler pushHandler;
	/** The app's own activity that is resumed, null while none is. */
	private static ComponentName resumedActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		pushHandler = new MiPushMessageReceiver.MiPushMessageHandler(this);
		AppModel.INSTANCE.init(this);
		resumedActivity = null;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivity = activity.getComponentName();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (activity.getComponentName().equals(resumedActivity)) {
					resumedActivity = null;
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) { }
			public void onActivityStarted(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
	}

	/**
	 * Runs the task on the main thread: at once when called there, else posted.
	 */
	public static void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	/**
	 * The handler that takes the push messages and commands the push receiver passes on.
	 */
	public static Handler getHandler() {
		return pushHandler;
	}

	/**
	 * The app's own resumed activity, else the activity on top of the front task, or null when none can be read.
	 */
	@SuppressWarnings("deprecation")
	public static ComponentName getTopActivity(Context context) {
		if (resumedActivity != null) {
			return resumedActivity;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity;
	}

	/**
	 * The package of the process in the foreground, or null when none is.
	 */
	public static String getCurrentHostPackage() {
		Context context = AppModel.INSTANCE.getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
			}
		}
		return null;
	}

	/**
	 * Whether this app's task is the one in front.
	 */
	public static boolean isForeground(Context context) {
		ComponentName top = getTopActivity(context);
		return top != null && context.getPackageName().equals(top.getPackageName());
	}
}
