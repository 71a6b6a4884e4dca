/*
 * Returns the app-private SharedPreferences file named "share_sdk" plus uid, or null when no
 * Context is given.
 */
package com.yy.android.sharesdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.android.sharesdk.log.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置管理
 */
public final class ShareSdkPrefs {

	private String uid;
	
	public Map errorMessages = new HashMap() ; 
	
	public final SharedPreferences getPreferences(Context oContext) {
		// A null uid is logged and replaced by an empty string, so the file name is then just
		// "share_sdk".
		if (uid==null) {
			SdkLog.info("ShareSdkModel", "--  uid error --");
			uid = "" ; 
		}
		SharedPreferences oSharedPreferences = null;
		if(oContext==null){
			SdkLog.info("ShareSdkModel", "--  context == null --");
			return null ; 
		}else{
			oSharedPreferences = oContext.getSharedPreferences("share_sdk"+uid, Context.MODE_PRIVATE);
		}
		
		return oSharedPreferences;
	}
	
}
