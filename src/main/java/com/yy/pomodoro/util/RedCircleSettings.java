/*
 * Records in the default shared preferences that the settings red-circle badge has been shown, by
 * storing true under settingRedCircleKey; the main and my-persist keys are not written here.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yy.pomodoro.appmodel.AppModel;

public final class RedCircleSettings {
	public static String mainRedCircleKey = "main_red_circle";
	public static String settingRedCircleKey = "setting_red_circle";
	public static String myPersistRedCircleKey = "my_persist_red_circle";

	public static void markSettingRedCircleShown() {
		Context context = AppModel.INSTANCE.getContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(settingRedCircleKey, true);

		editor.commit();
	}
}
