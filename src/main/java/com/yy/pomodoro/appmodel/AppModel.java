/*
 * Process-wide enum singleton holding the application, the logger, the main and IO handlers, the
 * SQLite connection source, the user session and the managers built on top of them. init must run
 * before anything else: it sets up logging and crash reporting, creates the handlers, session, API
 * requester and database, registers callback interfaces, builds the stats, record and settings
 * cores, and then creates a fixed set of managers through their getters. Every other getter builds
 * its manager on first call, wires in the shared fields set by init, and usually calls
 * init(application, ioHandler). The getters are not synchronized, and fields read before init are
 * null.
 */
package com.yy.pomodoro.appmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.android.independentlogin.LoginConfig;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.Persist.HabitManager;
import com.yy.pomodoro.appmodel.Persist.PersistModel;
import com.yy.pomodoro.appmodel.callback.ActQueryCallbacks;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.callback.MessageCallback;
import com.yy.pomodoro.appmodel.callback.PunchCardCallbacks;
import com.yy.pomodoro.appmodel.callback.ReceivedCallback;
import com.yy.pomodoro.appmodel.callback.ReportCallback;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.appmodel.callback.SnapshotCallbacks;
import com.yy.pomodoro.appmodel.callback.SuggestionCallbacks;
import com.yy.pomodoro.appmodel.callback.TeamCallbacks;
import com.yy.pomodoro.appmodel.calendar.CalendarManager;
import com.yy.pomodoro.appmodel.calendar.CalendarModel;
import com.yy.pomodoro.appmodel.core.AppSettings;
import com.yy.pomodoro.appmodel.core.AppState;
import com.yy.pomodoro.appmodel.core.PushManager;
import com.yy.pomodoro.appmodel.core.RecordManager;
import com.yy.pomodoro.appmodel.core.StatsReporter;
import com.yy.pomodoro.appmodel.dao.FeedbackReporter;
import com.yy.pomodoro.appmodel.dao.SettingsProxy;
import com.yy.pomodoro.appmodel.schedule.ActivityStatusLoader;
import com.yy.pomodoro.appmodel.schedule.CalendarScheduleManager;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.CrashLogSender;
import com.yy.pushsvc.PushMgr;

import java.io.File;

public enum AppModel {
	INSTANCE;

	/**
	 * Name of the database file that init opens or creates.
	 */
	private final String dbName = "yypomodoro_2.0";
	Application application;
	/**
	 * Set to true as soon as the main handler exists, before the IO thread, session, database and
	 * managers are created.
	 */
	private boolean initialized = false;
	private UserSession userSession;
	private AppSettings appSettings;
	private RecordManager recordManager;
	private ApiRequester apiRequester;
	private TaskManager taskManager;
	private Handler mainHandler;
	private Handler ioHandler;
	private AndroidConnectionSource connectionSource;
	private ActivityStatusLoader activityStatusLoader;
	private CalendarScheduleManager calendarScheduleManager;
	private TaskDialogController taskDialogController;
	private LoginManager loginManager;
	private FeedbackReporter feedbackReporter;
	private SettingsProxy settingsProxy;
	private AppUpdater appUpdater;
	private ShareManager shareManager;
	private LotteryActModel lotteryActModel;
	private BannerActModel bannerActModel;
	private com.yy.pomodoro.appmodel.act.NewYearActManager actManager;
	private MultiPlayerManager multiPlayerManager;
	private CalendarManager calendarManager;
	private CalendarModel calendarModel;
	private DailyTipProvider dailyTipProvider;
	private MultiPlayerNotice multiPlayerNotice;
	private PushManager pushManager;
	private StatsReporter statsReporter;
	private Logger logger;
	private HabitManager habitManager;
	private PersistModel persistModel;
	private AppListModel appListModel;

	/**
	 * The order matters: the logger is installed first, and userSession, apiRequester,
	 * connectionSource, statsReporter, recordManager and appSettings must exist before the getters
	 * at the end, because those getters pass these fields into the new managers. On a repeated
	 * call, the cores are recreated directly and the lazy managers are reset below.
	 */
	public void init(Application application) {
		this.application = application;
		// A new Application in the same process gets its managers built again on its own database
		// and session; the getters below build them lazily.
		taskManager = null; activityStatusLoader = null; calendarScheduleManager = null;
		taskDialogController = null; loginManager = null; feedbackReporter = null; settingsProxy = null;
		appUpdater = null; shareManager = null; lotteryActModel = null; bannerActModel = null;
		actManager = null; multiPlayerManager = null; calendarManager = null; calendarModel = null;
		dailyTipProvider = null; multiPlayerNotice = null; pushManager = null; habitManager = null;
		persistModel = null; appListModel = null;
		// init log
		Logger.Config config = new Logger.Config();
		config.logFileName = "logs.txt";
		// DEBUG logging for debuggable or test builds, WARN otherwise.
		config.logLevel = isDebugMode(application) ? Logger.DEBUG : Logger.WARN;
		config.memoryLog = false;
		// Logs go under a yypomodoro folder at the root of external storage, in logs.txt.
		logger = new Logger(Environment
				.getExternalStorageDirectory().getPath() + File.separator
				+ "yypomodoro", config);
		logger.setTag("yypomodoro");
		logger.start();
		LogUtil.setLogger(logger);

		// catch crash exceptions
		final Thread.UncaughtExceptionHandler defaultHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// On any uncaught exception: log it, send a crash report that carries the log file path,
		// then pass the exception to the previous handler so the platform's normal crash handling
		// still runs.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				LogUtil.error(this, "app crashed %s", Thread.currentThread(), ex);
				new CrashLogSender(AppModel.this.application, "pomodoro-android",
						getLogPath()).sendReport(LogUtil.getStackTrace(ex));
				defaultHandler.uncaughtException(t, ex);
			}
		});
		mainHandler = new Handler(Looper.getMainLooper());
		initialized = true;
		// A single background looper thread, so tasks posted to ioHandler run one after another;
		// every module gets this handler.
		HandlerThread thread = new HandlerThread("IoThread");
		thread.start();
		ioHandler = new Handler(thread.getLooper());

		userSession = new UserSession();
		userSession.init(application);

		// Needs this.application, because isInternational reads the shared preferences; a later
		// setInternational reaches LoginConfig only at the next init.
		LoginConfig.INSTANCE.setTestMode(isInternational());
		apiRequester = new ApiRequester();
		SQLiteDatabase database;
		// Opens the database for writing; if that throws SQLiteException, the existing file at the
		// same path is opened read-only instead, and a failure there propagates out of init.
		try {
			database = this.application.openOrCreateDatabase(dbName,
					Context.MODE_PRIVATE, null);
		} catch (SQLiteException e) {
			database = SQLiteDatabase.openDatabase(this.application
					.getDatabasePath(dbName).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		}
		// One connection source is shared by the record manager, the calendar managers, the habit
		// manager and the persist model.
		connectionSource = new AndroidConnectionSource(database);

		// init model core
		NotificationCenter.INSTANCE.addCallbacks(LoginCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(AppCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(SnapshotCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(SuggestionCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(ReceivedCallback.class);
		NotificationCenter.INSTANCE.addCallbacks(HabitCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(ReportCallback.class);
		NotificationCenter.INSTANCE.addCallbacks(PunchCardCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(ActQueryCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(MessageCallback.class);
		NotificationCenter.INSTANCE.addCallbacks(TeamCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(ScheduleCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(com.yy.pomodoro.appmodel.listener.PersistCallbacks.class);
		NotificationCenter.INSTANCE.addCallbacks(com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks.class);

		// Built before getTaskManager and getMultiPlayerManager, both of which take the stats
		// reporter.
		this.statsReporter = new StatsReporter();
		this.statsReporter.setSession(userSession);
		this.statsReporter.init(this.application, ioHandler);

		// The record manager is later passed to the task manager and to the multiplayer manager.
		recordManager = new RecordManager();
		recordManager.setUserSession(userSession);
		recordManager.setApiClient(apiRequester);
		recordManager.setConnectionSource(connectionSource);
		recordManager.init(this.application, ioHandler);

		// init models
		appSettings = new AppSettings();
		appSettings.init(this.application, ioHandler);
		// These getters create their managers eagerly during init; every other manager is created
		// on the first call to its getter.
		getLoginManager();
		getSettingsProxy();
		getShareManager();
		getTaskManager();
		getAppUpdater();
		getHabitManager();
		getLotteryActModel();
		getBannerActModel();
		getCalendarManager();
		getCalendarScheduleManager();
		Alarm.initialize(this.application);

		// Image loading uses an unlimited disk cache in the app cache directory, processes its
		// queue in FIFO order, and keeps one size per image in memory.
		File imageCacheDir = StorageUtils.getCacheDirectory(this.application);
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this.application) //
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCache(new UnlimitedDiskCache(imageCacheDir)) //
				.imageDownloader(new BaseImageDownloader(this.application)) //
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) //
				.writeDebugLogs() //
				.build();
		ImageLoader.getInstance().init(imageLoaderConfig);
		PushMgr.getInstace().init(this.application);
		NotificationCenter.INSTANCE.init(this.application);
	}

	/**
	 * Depends on the logger created in init; the crash handler calls it when it builds the report.
	 */
	public String getLogPath() {
		return logger.getLogFileInfo().path;
	}

	/**
	 * Reads the debuggable flag from this package's ApplicationInfo. If the lookup fails, ai stays
	 * null and the flag stays false, so the result depends only on AppInfo.isTestBuild.
	 */
	private static boolean isDebugMode(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		boolean debuggable = false;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppModel", "isDebugMode call error!", e);
		}
		if (null != ai) {
			debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		Log.d("AppModel", String.format("isDebugMode debuggable = %b",
				debuggable));
		return debuggable || AppInfo.isTestBuild(context);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public ActivityStatusLoader getActivityStatusLoader() {
		// This pattern repeats in the getters below: create the object only on first use, then
		// return the same instance on later calls.
		if (activityStatusLoader == null) {
			activityStatusLoader = new ActivityStatusLoader();
			activityStatusLoader.init(application, ioHandler);
		}
		return activityStatusLoader;
	}

	public CalendarScheduleManager getCalendarScheduleManager() {
		if (calendarScheduleManager == null) {
			calendarScheduleManager = new CalendarScheduleManager();
			calendarScheduleManager.init(application, ioHandler);
		}
		return calendarScheduleManager;
	}

	/**
	 * Wires the task manager to the session, the API requester, the record manager, the stats
	 * reporter and the settings core; all of these must already exist, which init ensures.
	 */
	public TaskManager getTaskManager() {
		if (taskManager == null) {
			taskManager = new TaskManager();
			taskManager.setUserSession(userSession);
			taskManager.setRankService(apiRequester);
			taskManager.setRecordStore(recordManager);
			taskManager.setStatsReporter(statsReporter);
			taskManager.setAlarmSettings(appSettings);
			taskManager.init(application, ioHandler);
		}
		return taskManager;
	}

	public TaskDialogController getTaskDialogController() {
		if (taskDialogController == null) {
			taskDialogController = new TaskDialogController();
			taskDialogController.init(application, ioHandler);
		}
		return taskDialogController;
	}

	public ShareManager getShareManager() {
		if (shareManager == null) {
			shareManager = new ShareManager();
			shareManager.init(application, ioHandler);
		}
		return shareManager;
	}

	public LoginManager getLoginManager() {
		if (loginManager == null) {
			loginManager = new LoginManager();
			loginManager.setRequester(apiRequester);
			loginManager.setStore(userSession);
			loginManager.init(application, ioHandler);
		}
		return loginManager;
	}

	public SettingsProxy getSettingsProxy() {
		if (settingsProxy == null) {
			settingsProxy = new SettingsProxy();
			settingsProxy.setCore(appSettings);
			settingsProxy.init(application, ioHandler);
		}
		return settingsProxy;
	}

	public FeedbackReporter getFeedbackReporter() {
		if (feedbackReporter == null) {
			feedbackReporter = new FeedbackReporter();
			feedbackReporter.setUser(userSession);
			feedbackReporter.setLogConfig(logger);
			feedbackReporter.init(application, ioHandler);
		}
		return feedbackReporter;
	}

	public AppUpdater getAppUpdater() {
		if (appUpdater == null) {
			appUpdater = new AppUpdater();
			appUpdater.init(application, ioHandler);
		}
		return appUpdater;
	}

	public LotteryActModel getLotteryActModel() {
		if (lotteryActModel == null) {
			lotteryActModel = new LotteryActModel();
			lotteryActModel.init(application, ioHandler);
		}
		return lotteryActModel;
	}

	public BannerActModel getBannerActModel() {
		if (bannerActModel == null) {
			bannerActModel = new BannerActModel();
			bannerActModel.init(application, ioHandler);
		}
		return bannerActModel;
	}

	/** The New-Year planting event (act pages). */
	public com.yy.pomodoro.appmodel.act.NewYearActManager getActManager() {
		if (actManager == null) {
			actManager = new com.yy.pomodoro.appmodel.act.NewYearActManager();
			actManager.init(application, ioHandler);
		}
		return actManager;
	}

	/**
	 * Calls getPushManager, so creating the multiplayer manager also creates the push manager if
	 * it does not exist yet.
	 */
	public MultiPlayerManager getMultiPlayerManager() {
		if (multiPlayerManager == null) {
			multiPlayerManager = new MultiPlayerManager();
			multiPlayerManager.setClient(apiRequester);
			multiPlayerManager.setPlantStats(recordManager);
			multiPlayerManager.setPushManager(getPushManager());
			multiPlayerManager.setStatsReporter(statsReporter);
			multiPlayerManager.setPlantConfig(appSettings);
			multiPlayerManager.init(application, ioHandler);
		}
		return multiPlayerManager;
	}

	public CalendarManager getCalendarManager() {
		if (calendarManager == null) {
			calendarManager = new CalendarManager(connectionSource);
			calendarManager.setApiClient(apiRequester);
			calendarManager.setProfile(appSettings);
			calendarManager.init(application, ioHandler);
		}
		return calendarManager;
	}

	public CalendarModel getCalendarModel() {
		if (calendarModel == null) {
			calendarModel = new CalendarModel(connectionSource);
			calendarModel.setApi(apiRequester);
			// Each new calendar model gets its own new AppState.
			calendarModel.setAppState(new AppState(application));
			calendarModel.init(application, ioHandler);
		}
		return calendarModel;
	}

	public DailyTipProvider getDailyTipProvider() {
		if (dailyTipProvider == null) {
			dailyTipProvider = new DailyTipProvider();
			dailyTipProvider.init(application, ioHandler);
		}
		return dailyTipProvider;
	}

	public MultiPlayerNotice getMultiPlayerNotice() {
		if (multiPlayerNotice == null) {
			multiPlayerNotice = new MultiPlayerNotice();
			multiPlayerNotice.init(application, ioHandler);
		}
		return multiPlayerNotice;
	}

	public PushManager getPushManager() {
		if (pushManager == null) {
			pushManager = new PushManager();
			// Unlike the other getters, this one calls init before setApi, so the API requester is
			// attached only after init returns.
			pushManager.init(application, ioHandler);
			pushManager.setApi(apiRequester);
		}
		return pushManager;
	}

	public HabitManager getHabitManager() {
		if (habitManager == null) {
			habitManager = new HabitManager();
			habitManager.setApi(apiRequester);
			habitManager.setSession(userSession);
			habitManager.initDao(connectionSource);
			habitManager.init(application, ioHandler);
		}
		return habitManager;
	}

	/**
	 * The persist model gets only its API and DAO; init(application, ioHandler) is not called for
	 * it.
	 */
	public PersistModel getTemplateModel() {
		if (persistModel == null) {
			persistModel = new PersistModel();
			persistModel.setApi(apiRequester);
			persistModel.initDao(connectionSource);
		}
		return persistModel;
	}

	/**
	 * Returns the reporter built in init, or null before init.
	 */
	public StatsReporter getStatistics() {
		return statsReporter;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public RecordManager getRecordManager() {
		return recordManager;
	}

	/**
	 * Created lazily without a context; the AppListModel methods take a context on each call
	 * instead.
	 */
	public AppListModel getAppListModel() {
		if (appListModel == null) {
			appListModel = new AppListModel();
		}
		return appListModel;
	}

	/**
	 * Whether the user chose the international service (login and backend); kept in "CommonPref".
	 */
	public boolean isInternational() {
		// Reads the "international" key from CommonPref; it is false when the key has never been
		// written.
		return getCommonPreferences().getBoolean("international", false);
	}

	public void setInternational(boolean international) {
		// commit writes synchronously, and its success flag is not checked.
		getCommonPreferences().edit().putBoolean("international", international).commit();
	}

	/**
	 * Whether the user has acknowledged the tip that the domestic and international versions keep
	 * separate accounts; kept in "CommonPref".
	 */
	public boolean isVersionTipConfirmed() {
		return getCommonPreferences().getBoolean("version_tip_confirmed", false);
	}

	/**
	 * Only ever sets the flag to true; none of the methods here clears it.
	 */
	public void confirmVersionTip() {
		getCommonPreferences().edit().putBoolean("version_tip_confirmed", true).commit();
	}

	public boolean isSaveLoginState() {
		return userSession.isSaveState();
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public Context getContext() {
		return application;
	}

	/**
	 * Looks up the preferences on each call; it needs application, so calling it before init
	 * throws NullPointerException.
	 */
	public SharedPreferences getCommonPreferences() {
		return application.getSharedPreferences("CommonPref",
				Context.MODE_PRIVATE);
	}

	public void setUserSessionActive(boolean active) {
		userSession.setSessionActive(active);
	}

	public boolean isLoggedIn() {
		return userSession.isLoggedIn();
	}

	public void logout() {
		userSession.logout();
	}

	public boolean isSessionValid() {
		return userSession.isSessionValid();
	}

	/**
	 * Runs the task on the IoThread, in turn with all other posted work; ioHandler is null until
	 * init.
	 */
	public void postToIoThread(Runnable task) {
		ioHandler.post(task);
	}
}
