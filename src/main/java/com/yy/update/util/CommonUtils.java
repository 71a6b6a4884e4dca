package com.yy.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yy.update.UpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the update SDK: app and device facts sent with a query, and where the apk is fetched
 * from and stored.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The installed app's version name, or null if it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The release channel: the application meta-data "channel", or null when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (app.metaData != null && app.metaData.get("channel") != null) {
                return String.valueOf(app.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return null;
    }

    /**
     * The SIM operator code (MCC+MNC), or null without a SIM.
     */
    public static String getSp(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return isEmpty(operator) ? null : operator;
    }

    /**
     * The active network's type in lower case ("wifi", "mobile"), or null when offline.
     */
    public static String getNs(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || info.getTypeName() == null) {
            return null;
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The query's signature: md5 of product id, source version, time and signing key.
     */
    public static String buildSignature(String productId, String sourceVersion, String time, String key) {
        return FileHasher.md5(productId + sourceVersion + time + key);
    }

    /**
     * Download folder + "<productId>_<new version>.apk".
     */
    public static String buildApkPath(UpdateInfo info, Context context) {
        return info.config.downloadDir + info.config.productId + "_" + info.targetVersion + ".apk";
    }

    /**
     * The apk address from the update config (info.apkUrl): as is when it is a full URL,
     * otherwise the path on each host of the cdn list.
     */
    public static String[] buildApkUrls(UpdateInfo info) {
        String apkUrl = info.apkUrl;
        if (apkUrl.startsWith("http://") || apkUrl.startsWith("https://") || info.urls == null
                || info.urls.isEmpty()) {
            return new String[] {apkUrl};
        }
        String path = apkUrl.startsWith("/") ? apkUrl : "/" + apkUrl;
        List<String> urls = new ArrayList<String>();
        for (String host : info.urls) {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            urls.add("http://" + host + path);
        }
        return urls.toArray(new String[urls.size()]);
    }
}
