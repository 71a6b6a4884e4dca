package com.duowan.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

import com.duowan.mobile.net.SdkConfig;

/**
 * Network state of the SDK's context, and the byte helpers of the wire format.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static NetworkInfo activeInfo() {
        return getActiveNetworkInfo(SdkConfig.getInstance().getContext());
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo();
        return info != null && (info.isConnected() || info.isAvailable() && info.isConnectedOrConnecting());
    }

    public static boolean isWifi() {
        NetworkInfo info = activeInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 unknown, 1 GPRS/EDGE/UMTS/1xRTT, 2 other mobile, 3 Wi-Fi, 4 no network (the numbering of
     * the account SDK's NetworkUtils, which this calls).
     */
    public static int getNetworkType(Context context) {
        return com.yy.android.independentlogin.util.NetworkUtils.getNetworkType(context);
    }

    /**
     * The proxy host the current network defines, or null when it defines none.
     */
    public static String getApnProxy() {
        Context context = SdkConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        return proxy == null || ListUtils.isEmpty(proxy.getHost()) ? null : proxy.getHost();
    }

    public static boolean isNoProxy() {
        return getApnProxy() == null;
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"), or "" with no network.
     */
    public static String getNetworkName() {
        NetworkInfo info = activeInfo();
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * "type:subtype:extra" of the active network, or "" with no network.
     */
    public static String getSimpleNetworkInfo() {
        NetworkInfo info = activeInfo();
        if (info == null) {
            return "";
        }
        return info.getTypeName() + ":" + info.getSubtypeName() + ":" + info.getExtraInfo();
    }

    public static String toIpString(byte[] addr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addr.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(addr[i] & 0xff);
        }
        return sb.toString();
    }

    /**
     * The first four bytes as a little-endian int, the order the frames are written in.
     */
    public static int bytesToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
