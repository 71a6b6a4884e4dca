/*
 * Lazily created process-wide preference store backed by the file com.duowan.mobile.configuration,
 * plus the enum of keys used with it.
 */
package com.duowan.mobile.service;

import android.content.Context;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.utils.PreferenceStore;

public final class ConfigStore extends PreferenceStore {
    private static ConfigStore instance = null;

    /**
     * Synchronized, so concurrent first calls build a single store.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            CrashGuard.getInstance();
            instance = new ConfigStore(CrashGuard.getContext());
        }

        return instance;
    }

    private ConfigStore(Context context) {
        super(context, "com.duowan.mobile.configuration");
    }


    public enum ConfigKey{
    	USER_MOBILE,
    	PASSWORD_MOBILE,
    	LOGIN_AS_MOBILE,
    	
    	USER_NAME,
    	PASSWORD,
    	ISP_TYPE,
    	PASSWORD_IS_VALID,
    	UID,
    	E_FLAG,
    	RANDOM_UUID,
    	SP_TELCOM,
    	SP_UNICOM,
    	SP_CMCC,
    	LOG_TAG,
    	FOLDER_NAME,
    	SERVICE_AUTO_START,
    	LOGIN_STATE,
    	OPEN_ID
    }   
    
}
