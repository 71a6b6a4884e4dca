/*
 * Handles connectivity-change broadcasts. Each delivery re-reads the connection type through
 * NetworkUtils, and only a type of 3 makes LoginManager refresh its IP list. Every other type is
 * ignored.
 */
package com.yy.android.independentlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.android.independentlogin.LoginManager;
import com.yy.android.independentlogin.util.NetworkUtils;

/**
 * 监听 设备连接类型 变化
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtils.getNetworkType(context);
        // 连接类型为 3 时刷新 IP 列表
        if (3 == networkType) {
            LoginManager.INSTANCE.refreshIpList();
        }
    }
}
