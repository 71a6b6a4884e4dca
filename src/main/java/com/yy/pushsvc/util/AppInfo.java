package com.yy.pushsvc.util;

/**
 * Where the push service writes its log (see PushLog): the folder, the current file and the
 * rotated backup.
 */
public class AppInfo {

	private static AppInfo mInstance = null;

	private String mLogPath = null;

	public static synchronized AppInfo instance() {
		if (mInstance == null) {
			mInstance = new AppInfo();
		}
		return mInstance;
	}

	public String getLogPath() {
		return mLogPath;
	}

	public void setLogPath(String logPath) {
		mLogPath = logPath;
	}

	public String getLogName() {
		return "pushsvc_log.txt";
	}

	public String getLogNameBak() {
		return "pushsvc_log_bak.txt";
	}
}
