package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide push settings: the device id and token in memory, the highest broadcast message id
 * fetched so far in preferences (so a restarted service does not fetch old broadcasts again).
 */
public class PushConfig {

	private static final String PREF_NAME = "com.yy.pushsvc.config";
	private static final String KEY_MAX_BROAD_ID = "max_broad_id";

	private static PushConfig mInstance = null;

	private Context mContext;
	private long mMaxBroadId = 0;
	private byte[] mDeviceID;
	private byte[] mToken;

	private PushConfig() {
	}

	public static synchronized PushConfig getPushConfig() {
		if (mInstance == null) {
			mInstance = new PushConfig();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
		if (mContext != null) {
			mMaxBroadId = prefs().getLong(KEY_MAX_BROAD_ID, mMaxBroadId);
		}
	}

	public long getMaxBroadId() {
		return mMaxBroadId;
	}

	public void setMaxBroadId(long maxBroadId) {
		mMaxBroadId = maxBroadId;
		if (mContext != null) {
			prefs().edit().putLong(KEY_MAX_BROAD_ID, maxBroadId).commit();
		}
	}

	public byte[] getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(byte[] deviceID) {
		mDeviceID = deviceID;
	}

	public void setToken(byte[] token) {
		mToken = token;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
