/*
 * Returns the app's version name from PackageManager and caches it in a static field after the
 * first successful lookup. A failed lookup is logged and returns null, and the next call tries
 * again because the cache stays null.
 */
package com.duowan.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duowan.mobile.net.CrashGuard;

public final class VersionUtil {
    
    static String versionName = null;
    
    public static String getVersionName() {
        if (VersionUtil.versionName != null) {
            return VersionUtil.versionName;
        } else {
            CrashGuard.getInstance();
            Context ctx = CrashGuard.getContext();
            try {
                VersionUtil.versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
                Logger.error("VersionUtil", "Local Ver Package Error");
            }
            return VersionUtil.versionName;
        }
    }
    
}
