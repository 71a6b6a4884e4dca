/*
 * Background service that returns no binder and asks Android to restart it after the system kills
 * it, by returning START_STICKY.
 */
package com.yy.androidlib.util.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yy.androidlib.util.log.Logger;

public class KeepAliveService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.debug(this, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY tells the system to recreate the service after it is killed; the intent may
        // then be null, and it is never read here.
        return START_STICKY;
    }
}
