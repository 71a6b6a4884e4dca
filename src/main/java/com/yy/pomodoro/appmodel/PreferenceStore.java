/*
 * Stores app settings in Android SharedPreferences as JSON strings produced by one Jackson mapper.
 * Shared values go in the file "common" and per-user values in a file named "uid_" plus the uid.
 * Enum constant names are the stored keys, so renaming a constant loses its stored value. Reads
 * return null when a key is absent or its text does not parse. Writes commit synchronously and log
 * rather than throw on failure. setTrue and getNativeBoolean store and read a native boolean
 * instead of JSON.
 */
package com.yy.pomodoro.appmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.log.LogUtil;

import java.io.IOException;

public class PreferenceStore {
	
	/**
	 * Keys stored in the per-user "uid_" file.
	 */
	public static  enum UidPreferenceKey {
		PLANT_SUCCESS_COUNT,
		QUERIED_INTERVALS,
		HasQueriedFirstRecord,
		USER_TEMPLATES_EN,
		USER_TEMPLATES_ZH_CN,
		ACCUMULATE_ACCOMPANY_TIME,
		LAST_PUNCH_TIME,
		HABIT_VISION,
		LAST_HABIT_COLOR,
		DATE_PUNCH_TIME,
		SHARE_HABIT_USER,
		PINEAPPLE_STATUS,
	}
	
	/**
	 * Keys stored in the "common" file. HOLIDAIES also exists in CacheKey and maps to the same key
	 * in the same file, so both enums read and write one value.
	 */
	public static enum CommonPreferenceKey {
		SHOW_HOME_PAGE_SETTING,
		HOME_PAGE,
		RANKING,
		SYS_TEMPLATE_UPDATE_TIME,
		SYS_TEMPLATES_EN,
		SYS_TEMPLATES_ZH_CN,
		SYS_TEMPLATES_ZH_TW,
		WHITE_APPS,
		SUGGESTION_FEEDBACK_SEND,
		SUGGESTION_FEEDBACK_REPLY,
		PUSH_TOKEN,
		NOTIFICATION_RING,
		NOTIFICATION_VIBRATE,
		NEED_SHOW_RULE_TIPS,
		NEED_SHOW_MULTI_PLAYER_NOTICE,
		NEW_HABTI_FIRST_USE,
		HUANGLI_SETTING,
        REMIND_SETTING,
        HOLIDAIES,
	}

	/** Cached data and screen cursors, kept in the "common" file. */
	public static enum CacheKey {
		DAILY_NEWS,
		ENTER_TIME,
		ENTER_CALENDAR_LAST,
		INDEX_NEWS,
		INDEX_SAY,
		INDEX_ADS,
		WEATHER,
		WEATHER_CITY,
		WEATHER_PROVINCE,
		WEATHER_CURCITY,
		FETCH_NEWS_LAST,
		ADS_LAST_UPDATE_MILLI,
		HOLIDAIES,
		NET_ADDRESS_CACHE,
		WEB_ADDRESS_CACHE,
		QUERY_WEB_ADDRESS_SUCCESS_DATE,
	}

	/** Per-user choices of the calendar, kept in the user's file. */
	public static enum UserKey {
		LAST_CONSTELLATION,
	}
	

    /**
     * One mapper serves every read and write.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Returns false when the key is absent. SharedPreferences throws ClassCastException if the key
     * holds a JSON string written by putValue.
     */
    public static Boolean getNativeBoolean(Context context,
            long uid, UidPreferenceKey key) {
        SharedPreferences preferences = getUidPrefs(context, uid);
        return preferences.getBoolean(key.name(), false);
    }
    
    /**
     * Null means the key is absent, empty or unparseable; callers such as shouldShowRuleTips treat
     * null as never set.
     */
    public static <T> T getValue(Context context, CommonPreferenceKey key, Class<T> clazz){
    	SharedPreferences preferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
    	return readPref(preferences, key.name(), clazz);
    }
    
    public static <T> T getValue(Context context, long uid,
            UidPreferenceKey key, Class<T> clazz) {
        SharedPreferences preferences = getUidPrefs(context, uid);
        return readPref(preferences, key.name(), clazz);
    }

    /**
     * For generic targets such as lists, which a Class cannot describe. The result is an unchecked
     * cast to T.
     */
    public static <T> T getValue(Context context, CommonPreferenceKey key, TypeReference type) {
        SharedPreferences preferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
        return readPref(preferences, key.name(), type);
    }

    public static <T> T getValue(Context context, long uid,
            UidPreferenceKey key, TypeReference type) {
        SharedPreferences preferences = getUidPrefs(context, uid);
        return readPref(preferences, key.name(), type);
    }
    
    /**
     * Writes a native boolean rather than JSON, so read it with getNativeBoolean, not getValue.
     */
    public static void setTrue(Context context, long uid, UidPreferenceKey key) {
        SharedPreferences pref = getUidPrefs(context, uid);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key.name(), true);
        editor.commit();
    }
    
    public static void putValue(Context context, CommonPreferenceKey key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
        writePref(preferences, key.name(), value);
    }
    
    public static void putValue(Context context, long uid, UidPreferenceKey key, Object value) {
        SharedPreferences preferences = getUidPrefs(context, uid);
        writePref(preferences, key.name(), value);
    }
    
    public static <T> T get(Context context, CacheKey key, Class<T> clazz) {
        return readPref(context.getSharedPreferences("common", Context.MODE_PRIVATE), key.name(), clazz);
    }

    public static <T> T get(Context context, CacheKey key, TypeReference type) {
        return readPref(context.getSharedPreferences("common", Context.MODE_PRIVATE), key.name(), type);
    }

    public static <T> T get(Context context, long uid, UserKey key, Class<T> clazz) {
        return readPref(getUidPrefs(context, uid), key.name(), clazz);
    }

    public static void put(Context context, CacheKey key, Object value) {
        writePref(context.getSharedPreferences("common", Context.MODE_PRIVATE), key.name(), value);
    }

    public static void put(Context context, long uid, UserKey key, Object value) {
        writePref(getUidPrefs(context, uid), key.name(), value);
    }

    /**
     * An absent key and a stored empty string both give null before any parsing. A parse error is
     * logged with the raw text and also gives null.
     */
    private static <T> T readPref(SharedPreferences pref, String key, Class<T> type) {
        String strValue = pref.getString(key, "");
        if("".equals(strValue))
            return null;
        
        try {
            return mapper.readValue(strValue, type);
        } catch (IOException e) {
            LogUtil.error(PreferenceStore.class, "error reading preference value : %s", strValue, e);
            return null;
        }
    }
    
    private static <T> T readPref(SharedPreferences pref, String key, TypeReference type) {
        String strValue = pref.getString(key, "");
        if("".equals(strValue))
            return null;
        
        try {
            return (T) mapper.readValue(strValue, type);
        } catch (IOException e) {
            LogUtil.error(PreferenceStore.class, "error reading preference value : %s", strValue, e);
            return null;
        }
    }
    
    /**
     * A null value is written as the JSON text null, which reads back as null. commit runs
     * synchronously and returns false if the write did not persist, which is only logged. A
     * serialization error is caught as IOException and logged.
     */
    private static void writePref(SharedPreferences pref, String key, Object value){
        SharedPreferences.Editor editor = pref.edit();
        try {
            if(editor.putString(key, mapper.writeValueAsString(value)).commit()){
                LogUtil.verbose(PreferenceStore.class, "success writing preference value : %s", value);
            } else {
                LogUtil.warn(PreferenceStore.class, "failed to write preference value : %s", value);
            }
        } catch (IOException e) {
            LogUtil.error(PreferenceStore.class, "error writing preference value : %s, error: %s", value, e);
        }
    }
    
    private static SharedPreferences getUidPrefs(Context context, long uid) {
        // For uid 42 the file is "uid_42", so each user's settings live in a separate file.
        String prefName = "uid_" + uid;
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
