/*
 * String constants and builders for push-service keys and broadcast/alarm identifiers, where each
 * builder except getWakeUpBroadcastAction puts the same prefix in front, so keys for different app
 * IDs and filters share one namespace.
 */
package com.yy.pushsvc;

public class CommonHelper {
	public static final String YY_PUSH_KEY_LOG_DIR = "PushLogDir";
	public static final String YY_PUSH_KEY_ACCOUNT = "account";
	public static final String YY_PUSH_KEY_APPID = "AppID";
	public static final String YY_PUSH_KEY_UID = "uid";
	public static final String YY_PUSH_KEY_MSGID = "MsgID";
	
	public static final String YY_PUSH_KEY_REG_PUSH_APP_RES = "RegPushAppRes";
	public static final String YY_PUSH_KEY_UNREG_PUSH_APP_RES = "UnregPushAppRes";
	public static final String YY_PUSH_KEY_PAYLOAD = "payload";
	public static final String YY_PUSH_KEY_TOKEN = "token";

	private static String pushAppKeyPrefix = "com.yy.pushsrv.";
	
	/**
	 * For appID 42 this returns "com.yy.pushsrv.42"; a negative ID keeps its minus sign, e.g.
	 * "com.yy.pushsrv.-1".
	 */
	public static String getAppKeyStringByAppID(int appID) {
		return pushAppKeyPrefix + appID;
	}

	public static String getBroadcastFilterStr() {
		return pushAppKeyPrefix + "PUSH_MSG.BROADCAST_MSG";
	}
	
	public static String getAlarmFilterStr() {
		return pushAppKeyPrefix + "PUSH_ALARM";
	}
	
	public static String getWakeUpBroadcastAction() {
		return "com.yy.pushsvc.WakeUpBroadcast";
	}

}
