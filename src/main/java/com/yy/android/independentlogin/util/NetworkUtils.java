/*
 * Reports connectivity from ConnectivityManager's active network. It offers a yes/no check that
 * uses LoginConfig's context and a numeric network class for a given context. getNetworkType asks
 * isWifiConnected to check the active network again before returning the Wi-Fi code.
 */
package com.yy.android.independentlogin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yy.android.independentlogin.LoginConfig;
import com.yy.android.independentlogin.log.Logger;

public final class NetworkUtils
{
	public static boolean isNetworkAvailable()
	{
		// Without a context set in LoginConfig, the check logs an error and reports no network.
		if (LoginConfig.INSTANCE.getContext() == null)
		{
			Logger.error("HttpUtils", " context == null ");
			return false;
		}

        ConnectivityManager connMgr = (ConnectivityManager) LoginConfig.INSTANCE.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		if (info == null)
			return false;

		// && binds tighter than ||, so this is true when connected, or when available and still
		// connecting.
		return info.isConnected() || info.isAvailable() && info.isConnectedOrConnecting();
	}

    /**
     * 0：未知的网络， 1：GPRS/EDGE/UMTS/1xRTT移动网络， 2：其他移动网络， 3：wifi， 4：没有网络
     */
    public static int getNetworkType(Context context)
    {
        // 0 is returned for a null context and for any exception, such as a missing permission, so
        // it means unknown rather than offline. 4 means there is no connected active network.
        int netType = 0;
        if (context == null)
        {
            return netType;
        }
        try
        {
            ConnectivityManager mConnectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected())
            {
                netType = 4;
            }
            else
            {
                // WIFI
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    // The active network is queried again here. If it changed in between, a Wi-Fi
                    // type can still be reported as 4.
                    if (isWifiConnected(context))
                    {
                        netType = 3;
                    }
                    else
                    {
                        netType = 4;
                    }
                }
                else
                // MOBILE
                {
                    // Every non-Wi-Fi type reaches this branch. The four listed subtypes give 1,
                    // and any other subtype gives 2.
                    int subType = info.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_1xRTT)
                    {
                        netType = 1;
                    }
                    else
                    {
                        netType = 2;
                    }
                }
            }
        }
        catch (Exception e)
        {
            return 0;
        }
        return netType;
    }

    private static boolean isWifiConnected(Context context)
    {
        if (context == null)
        {
            return false;
        }
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }
}
