/*
 * Process-wide singleton for crash and environment state: a debug-build check through the package
 * manager, crash reporting through one shared DefaultCrashHandler, log file paths, and
 * pass-throughs to SdkConfig for the context, the enabled flag and proxy readiness. Calls that
 * need a Context read SdkConfig's, so SdkConfig.start must run before isDebugBuild or getContext
 * is relied on. The remaining state sits in atomics and is exposed through getters.
 */
package com.duowan.mobile.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.duowan.mobile.service.DefaultCrashHandler;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.VersionUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CrashGuard
{
	private static final CrashGuard INSTANCE = new CrashGuard();
	private volatile static DefaultCrashHandler crashHandler = new DefaultCrashHandler();

	public static CrashGuard getInstance()
	{
		return INSTANCE;
	}

	public static boolean isDebugBuild()
	{
		// Before SdkConfig.start the context is null, and the getPackageManager call below would
		// throw a NullPointerException.
		return INSTANCE.checkDebugFlag(getContext());
	}

	private static boolean checkDebugFlag(Context context)
	{
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try
		{
			appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e)
		{
			Logger.error(CrashGuard.class, "error in isDebugMode", e);
		}
		if (appInfo != null)
		{
			// Tests the FLAG_DEBUGGABLE bit; after a NameNotFoundException, which is logged, the
			// result stays false.
			debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
		}
		return debuggable;
	}

	private final static String[] primaryHosts = new String[]
	{
			"203.0.113.10",
			"203.0.113.11",
			"203.0.113.12",
			"203.0.113.13",
			"203.0.113.14",
			"203.0.113.15"
	};

	private final static int[] primaryPorts = new int[]
	{ 800, 801, 802, 803, 804, 805, 806 };

	private final static String[] secondaryHosts = new String[]
	{
			"203.0.113.16",
			"203.0.113.17" };

	private final static int[] secondaryPorts = new int[]
	{ 808, 807 };

	private AtomicBoolean initialized = new AtomicBoolean(false);
	private AtomicReference<String> deviceKey = new AtomicReference<String>();
	private AtomicReference<String> clientIp = new AtomicReference<String>();
	private AtomicReference<String> carrier = new AtomicReference<String>();
	private AtomicReference<String> networkType = new AtomicReference<String>();

	private AtomicReference<VersionUtils.VerComparator> versionComparator = new AtomicReference<VersionUtils.VerComparator>();

	private CrashGuard()
	{
	}

	private AtomicInteger crashCount = new AtomicInteger();
	private AtomicBoolean crashing = new AtomicBoolean();
	private AtomicReference<String> crashLog = new AtomicReference<String>();

	public static void reportCrash(Throwable e)
	{
		// Hands the throwable to the shared handler as if it had escaped the current thread.
		crashHandler.uncaughtException(Thread.currentThread(), e);
	}

	public static Context getContext()
	{
		return SdkConfig.getInstance().getContext();
	}

	public static boolean isEnabled()
	{
		return SdkConfig.getInstance().isEnabled();
	}

	private final ConnectionFlags connectionFlags = new ConnectionFlags();

	public final ConnectionFlags getConnectionFlags()
	{
		return connectionFlags;
	}

	public final boolean isInitialized()
	{
		return initialized.get();
	}

	public final String getClientIp()
	{
		return clientIp.get();
	}

	public final String getCarrier()
	{
		return carrier.get();
	}

	public final String getNetworkType()
	{
		return networkType.get();
	}

	private final LogPaths logPaths = new LogPaths();

	/**
	 * Builds paths under "<rootDir>/logs", and joinPath adds a separator only where one is
	 * missing.
	 */
	public static final class LogPaths
	{
		private final String directoryName = "logs";
		private final String logFileName = "logs.txt";
		private final String crashFileName = "uncaught_exception.txt";

		public LogPaths()
		{
		}

		public final String getCrashFilePath(String rootDir)
		{
			// <rootDir>/logs/uncaught_exception.txt
			return joinPath(joinPath(rootDir, directoryName), crashFileName);
		}

		/**
		 * "/sdcard/app" and "logs" give "/sdcard/app/logs", and "/sdcard/app/" reuses its trailing
		 * separator; a null left throws on endsWith.
		 */
		private static String joinPath(String left, String right)
		{
			if (left.endsWith(File.separator))
			{
				return left + right;
			}
			return left + File.separator + right;
		}

		public final String getCrashFileName()
		{
			return crashFileName;
		}

		public final String getFolderName()
		{
			return directoryName;
		}

		public final String getLogPath(String rootDir)
		{
			// <rootDir>/logs/logs.txt
			return joinPath(joinPath(rootDir, directoryName), logFileName);
		}
	}

	public final LogPaths getLogPaths()
	{
		return logPaths;
	}

	public final int getCrashCount()
	{
		return crashCount.get();
	}

	/**
	 * Returns 1 only when the SDK is started and at least one proxy is listed, otherwise 0; the
	 * conditional applies to the whole && expression.
	 */
	public static int isProxyReady()
	{
		return SdkConfig.getInstance().isStarted()
				&& !ListUtils.isEmpty(SdkConfig.getInstance().getProxies()) ? 1 : 0;
	}

	public interface CrashListener
	{
		void onCrash(String log);
	}

	public final String getCrashLog()
	{
		return crashLog.get();
	}

	private final AtomicBoolean crashed = new AtomicBoolean();

	public final boolean isCrashed()
	{
		return crashed.get();
	}

	/**
	 * Starts true, unlike the other boolean flags here, which start false.
	 */
	private final AtomicBoolean reportEnabled = new AtomicBoolean(true);

	public final boolean isReportEnabled()
	{
		return reportEnabled.get();
	}

}
