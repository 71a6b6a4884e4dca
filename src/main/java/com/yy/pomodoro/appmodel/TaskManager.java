package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.core.AppSettings;
import com.yy.pomodoro.appmodel.core.RecordManager;
import com.yy.pomodoro.appmodel.core.StatsReporter;
import com.yy.pomodoro.service.PlantService;
import com.yy.pomodoro.appmodel.domain.TaskRecord;
import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.appmodel.jsonresult.RankData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.NotificationHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single-player plant timer: one focus task at a time, its listeners, and the finished
 * plant written through RecordManager. One seed is 25 minutes of focus.
 */
public final class TaskManager extends AppModule {

	/** Minutes of focus per seed. */
	public static final int SEED_MINUTES = 25;

	/** Told of the running task's progress and end, on the main thread. */
	public interface TaskListener {
		void onProgress(long remainingMillis);

		void onFailure();

		void onGiveUp();

		void onSuccess();
	}

	private UserSession userSession;
	private ApiRequester rankService;
	private RecordManager recordStore;
	private StatsReporter statsReporter;
	private AppSettings alarmSettings;

	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();
	private SoloTask task;
	private int plantType;

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setRankService(ApiRequester rankService) {
		this.rankService = rankService;
	}

	public void setRecordStore(RecordManager recordStore) {
		this.recordStore = recordStore;
	}

	public void setStatsReporter(StatsReporter statsReporter) {
		this.statsReporter = statsReporter;
	}

	public void setAlarmSettings(AppSettings alarmSettings) {
		this.alarmSettings = alarmSettings;
	}

	@Override
	public void init(Application app, Handler handler) {
		super.init(app, handler);
	}

	/**
	 * Starts a focus of the given minutes that plants the given type; a task still running is
	 * cancelled first.
	 */
	public void createTask(String name, int minutes, int plantType) {
		if (task != null && task.getState() == AppFocusTask.TaskState.ONGOING) {
			task.cancel();
		}
		this.plantType = plantType;
		task = new SoloTask(getContext(), name, minutes);
		LogUtil.info(this, "start task %s, %d min, plant %d", name, minutes, plantType);
		task.start();
		if (statsReporter != null) {
			statsReporter.startSingleFocus();
		}
	}

	public AppFocusTask getTask() {
		return task;
	}

	public AppFocusTask.TaskState getState() {
		return task == null ? AppFocusTask.TaskState.INITIAL : task.getState();
	}

	public boolean isRunning() {
		return getState() == AppFocusTask.TaskState.ONGOING;
	}

	public void giveUp() {
		if (task != null) {
			task.giveUp();
		}
	}

	/** Ends a running task without a result (the user signs out or leaves). */
	public void stop() {
		if (task != null) {
			task.cancel();
		}
	}

	/** Back to no task after a result was shown. */
	public void reset() {
		stop();
		task = null;
	}

	public int getPlantType() {
		return plantType;
	}

	public long getTotalDuration() {
		return task == null ? 0 : task.getTotalMillis();
	}

	/** Seeds the running task plants: one per 25 minutes, at least one. */
	public int getSeedCount() {
		return task == null ? 0 : Math.max(1, (int) (task.getTotalMillis() / (SEED_MINUTES * 60000L)));
	}

	public int getFinishedSeedCount() {
		return task == null ? 0 : task.getProgressStep();
	}

	public void addListener(TaskListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TaskListener listener) {
		listeners.remove(listener);
	}

	/** The screen went to the background: from now on a foreign app in front fails the task. */
	public void onBackground() {
		if (task != null) {
			task.pause();
		}
	}

	public void onForeground() {
		if (task != null) {
			task.resume();
		}
	}

	/** Packages the user allows during a focus (the white list). */
	public List<String> getAppList() {
		return AppModel.INSTANCE.getAppListModel().getWhiteApps(getContext());
	}

	/** Whether the package may be opened during a focus without failing it. */
	public static boolean isWhiteListed(String packageName) {
		return AppModel.INSTANCE.getTaskManager().getAppList().contains(packageName);
	}

	public boolean isInCall() {
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/** Keeps the planting notification (PlantService) up while a task runs, and takes it down after. */
	public void refresh() {
		Intent service = new Intent(getContext(), PlantService.class);
		if (isRunning()) {
			getContext().startService(service);
		} else {
			getContext().stopService(service);
		}
	}

	private void finish(boolean success) {
		long minutes = task.getElapsedMillis() / 60000L;
		int seeds = getSeedCount();
		recordStore.saveTaskRecord(task.getStartTime(), task.getName(), plantType, success ? seeds : 0,
				success ? 0 : 1, (int) minutes);
		if (statsReporter != null) {
			statsReporter.reportSingleFocusTime((int) minutes);
			statsReporter.reportSingleFocusResult(success);
		}
		refresh();
	}

	private final class SoloTask extends AppFocusTask {

		SoloTask(Context context, String name, int minutes) {
			super(context, name, minutes, 0);
		}

		@Override
		protected void onTaskTick(long millisUntilFinished) {
			for (TaskListener l : listeners) {
				l.onProgress(millisUntilFinished);
			}
		}

		@Override
		protected void onTaskSuccess() {
			finish(true);
			NotificationHelper.showPlantSuccess(context, alarmSettings.getRingResId(), alarmSettings.isVibrate());
			for (TaskListener l : listeners) {
				l.onSuccess();
			}
		}

		@Override
		protected void onTaskFailure() {
			finish(false);
			NotificationHelper.showPlantFailed(context, alarmSettings.getRingResId() != 0, alarmSettings.isVibrate());
			for (TaskListener l : listeners) {
				l.onFailure();
			}
		}

		@Override
		protected void onTaskGiveUp() {
			finish(false);
			for (TaskListener l : listeners) {
				l.onGiveUp();
			}
		}
	}

	/**
	 * This week's plant ranking of all users, from the server; told through
	 * AppCallbacks.RankingCallback with the user's own week score (tenths) and place.
	 */
	public void queryRanking() {
		DateUtils2.WeekRange week = new DateUtils2.WeekRange(System.currentTimeMillis());
		rankService.request(new ApiRequester.ResultCallback<RankData>() {
			@Override
			public void onResult(Result<RankData> result) {
				RankData data = result.getData();
				if (result.isSuccess()) {
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.RankingCallback.class).onRanking(true,
							data.rank == null ? new ArrayList<Rank>() : data.rank, data.score, data.userRank);
				} else {
					NotificationCenter.INSTANCE.getObserver(AppCallbacks.RankingCallback.class).onRanking(false,
							new ArrayList<Rank>(), 0, 0);
				}
			}
		}, new TypeReference<Result<RankData>>() {
		}, "getPlantRank", "uid", userSession.getUid(), "startTime", week.getWeekStart(), "endTime",
				week.getWeekEnd());
	}

	/** The report's first week: the first record's time, told through FirstRecordCallback. */
	public void queryStatistics() {
		recordStore.loadFirstRecord();
	}

	/**
	 * The week's successes per day (Monday first) and its focus minutes per task name, from the
	 * stored records; told through AppCallbacks.StatisticsCallback with the same week.
	 */
	public void queryWeekStatistics(final DateUtils2.WeekRange week) {
		post(new Runnable() {
			@Override
			public void run() {
				recordStore.ensureRecordsQueried(week.getWeekStart(), week.getWeekEnd());
				int[] successCount = new int[7];
				Map<String, Integer> minutes = new LinkedHashMap<String, Integer>();
				for (TaskRecord record : recordStore.getRecords(week.getWeekStart(), week.getWeekEnd())) {
					int day = (int) ((record.time - week.getWeekStart()) / 86400000L);
					successCount[Math.max(0, Math.min(6, day))] += record.success;
					String tag = TaskRecord.enActionName(String.valueOf(record.actionName));
					Integer sum = minutes.get(tag);
					minutes.put(tag, (sum == null ? 0 : sum) + record.minute);
				}
				AppCallbacks.StatisticsCallback callback =
						NotificationCenter.INSTANCE.getObserver(AppCallbacks.StatisticsCallback.class);
				callback.onWeekSuccessStatistics(week, successCount);
				callback.onTimeDistributionStatistics(week, minutes);
			}
		});
	}
}
