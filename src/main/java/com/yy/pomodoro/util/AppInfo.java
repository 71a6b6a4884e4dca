/*
 * Static helpers that read install facts: manifest meta-data switches, the debuggable flag, the
 * version name, device model and OS release, and a random id stored in the "app_info" preferences.
 * Each call reads the meta-data again; if it is missing, the switches read false and the channel
 * reads "official".
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

/**
 * Facts about this install: the distribution channel and build switches (the manifest's
 * application meta-data "channel", "testBuild", "updateDisabled"), the version, the device, and a
 * random id kept for this install.
 */
public final class AppInfo {

	public static final String DEFAULT_CHANNEL = "official";

	private AppInfo() {
	}

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, so an empty Bundle lets the
			// getters fall back to their defaults.
			return ai.metaData == null ? new Bundle() : ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getChannel(Context context) {
		// Read as Object so a channel the manifest gives as a number still becomes text through
		// String.valueOf.
		Object channel = metaData(context).get("channel");
		return channel == null ? DEFAULT_CHANNEL : String.valueOf(channel);
	}

	public static boolean isTestBuild(Context context) {
		return metaData(context).getBoolean("testBuild", false);
	}

	public static boolean isUpdateDisabled(Context context) {
		return metaData(context).getBoolean("updateDisabled", false);
	}

	public static boolean isDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** A random id made on first use and kept for this install. */
	public static synchronized String getGuid(Context context) {
		// The lock on the class keeps two first calls from each making and storing a different id.
		SharedPreferences prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		String guid = prefs.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("guid", guid).commit();
		}
		return guid;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
