/*
 * Returns the telephony device id, or a persistent random UUID when that id is empty, all zeros or
 * one fixed value. The UUID is generated once and stored in ConfigStore under RANDOM_UUID, so
 * later calls return the same value.
 */
package com.duowan.mobile.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.service.ConfigStore;

import java.util.UUID;

public final class DeviceId {
    
    public static String getDeviceId() {

        CrashGuard.getInstance();
        TelephonyManager tm = (TelephonyManager)CrashGuard.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (ListUtils.isEmpty(deviceId) || deviceId.matches("0+") || deviceId.equals("004999010640000")) {
            
            ConfigStore config = ConfigStore.getInstance();
            deviceId = config.getString(ConfigStore.ConfigKey.RANDOM_UUID, null);
            if (ListUtils.isEmpty(deviceId)) {
                
                deviceId = UUID.randomUUID().toString();
                config.putString(ConfigStore.ConfigKey.RANDOM_UUID, deviceId);
            }
        }
        return deviceId;
    }
}
