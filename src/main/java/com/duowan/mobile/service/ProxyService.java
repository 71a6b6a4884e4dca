/*
 * Minimal Android service that records its live instance in a static reference and, through
 * START_STICKY, asks to be restarted after being killed; onBind returns null, so it offers no
 * binding.
 */
package com.duowan.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.duowan.mobile.utils.Logger;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 辅助服务
 * 
 */
public class ProxyService extends Service {

    private static AtomicReference<ProxyService> instance = new AtomicReference<ProxyService>();; // 唯一服务对象

    @Override
    public void onCreate() {
        // Set in onCreate and cleared in onDestroy, so the reference is null while no instance is
        // alive.
        instance.set(this);
        super.onCreate();
        Logger.info(this, "ProxyService.onCreate");
    }

    @Override
    public void onDestroy() {
        instance.set(null);
        super.onDestroy();
        Logger.info(this, "ProxyService.onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
