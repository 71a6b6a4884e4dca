/*
 * Times one login attempt and sends the result to a stats SDK. beginReport records the start time
 * and weakly holds the caller's context. onConnect adds each connection duration. endReport or
 * endReportWithUid then checks that the same context object is passed back, computes the elapsed
 * time and sends metadata under a success or failure event name through reportToHiido. beginReport
 * does not reset connectCount or connectDuration, so for one instance they accumulate across
 * attempts.
 */
package com.duowan.mobile.utils;

import android.os.SystemClock;

import com.duowan.mobile.login.LoginResult;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.net.CrashGuard;
import com.yy.b.a.b;
import com.yy.b.a.d;
import com.yy.b.c.a.c;

import java.lang.ref.WeakReference;

/**
 * 登录流程的统计工具, non thread safe
 * 
 */
public final class LoginReport {
    private int connectCount = 0;
    private volatile long connectDuration;
    private volatile long beginTime;
    /**
     * A weak reference does not keep the context reachable; once it is collected, get() yields
     * null and a later end call with that object is treated as a mismatch.
     */
    private volatile WeakReference<Object> contextRef;
    private volatile String userName;

    final public void beginReport(Object context) {
        beginTime = SystemClock.elapsedRealtime();
        userName = null;
        // The end methods read contextRef, which starts null, so beginReport must run first or
        // contextRef.get() throws NullPointerException.
        contextRef = new WeakReference<Object>(context);
        final boolean isGuest = true;
        Logger.debug(this, "begin login report %s, is guest %B, %s", context, isGuest, this);
    }

    final public void endReportWithUid(Object context, String userName, int uid,
            LoginResult resultType) {
        final boolean isSuccessful = resultType == LoginResult.LOGIN_SUCCESS;
        final Object beginContext = contextRef.get();
        // Compares identity rather than equals(), so only the exact object given to beginReport is
        // accepted.
        if (beginContext != context) {
            Logger.warn(this,
                    "Failed to statis for context (input %s != cached begin %s) mismatch, suc %b, %s",
                    context, beginContext, isSuccessful, this);
        } else {
            if (0 == uid) {
                Logger.warn(this, "uid is 0 when report login.");
            }
            // A null argument falls back to the field, which beginReport cleared.
            if (userName == null) {
                userName = this.userName;
            }
            final long cDuration = connectDuration;
            // Elapsed real time since beginReport, for example beginTime 10,000 ms and now 12,500
            // ms gives 2,500.
            final long lDuration = SystemClock.elapsedRealtime() - beginTime;

            d hiidoMetaData = new d();
            hiidoMetaData.a("uid", uid);
            hiidoMetaData.a("userName", userName);
            // Only failures carry the result name under "log".
            if(!isSuccessful) {
                hiidoMetaData.a("log", resultType.toString());    
            }
            reportToHiido(isSuccessful, cDuration, lDuration, hiidoMetaData);
            Logger.info(
                    this,
                    "login end , success %b, user %s, uid %d, connect duration %d, login duration %d",
                    isSuccessful, userName, uid, cDuration, lDuration);
        }
    }

    final public void endReport(Object context, LoginResult resultType) {
        final Object beginContext = contextRef.get();
        final boolean isSuccessful = resultType == LoginResult.LOGIN_SUCCESS;
        if (beginContext != context) {
            Logger.warn(this,
                    "Failed to statis for context (input %s != cached begin %s) mismatch, suc %b, %s",
                    context, beginContext, isSuccessful, this);
        } else {
            final long cDuration = connectDuration;
            final long lDuration = SystemClock.elapsedRealtime() - beginTime;
            
            d hiidoMetaData = new d();
            if(!isSuccessful) {
                hiidoMetaData.a("log", resultType.toString());
            }
            reportToHiido(isSuccessful, cDuration, lDuration, hiidoMetaData);

            Logger.info(this,
                    "login end, success %b, connect duration %d, login duration %d", isSuccessful,
                    cDuration, lDuration);
        }
    }
    
    private void reportToHiido(boolean isSuccessful, long connectDuration, long loginDuration, d hiidoMetaData) {
        hiidoMetaData.a("durationToConnect", Long.toString(connectDuration));
        // Connect duration is sent as a string, while login duration is narrowed to int, which
        // wraps for values above Integer.MAX_VALUE.
        hiidoMetaData.a("durationToLogin", (int)loginDuration);
        
        CrashGuard.getInstance();
        c.a(CrashGuard.getContext(), hiidoMetaData);
        // Any Exception from the report call is logged here and not thrown to the caller.
        try {
            b.a().b(LoginInfoStore.getInstance().getUid(),
                    isSuccessful ? "mbsdkLoggedIn" : "mbsdkLogInFailed",
                    hiidoMetaData.a());
        } catch(Exception e) {
            Logger.warn(this, "HiidoSDK report in statTool has error, %s", e);    
        }
    }

    final public void onConnect(boolean isSuc, long duration) {
        connectCount++;
        connectDuration += duration;
        Logger.info(this, "on connect %b, duration %d, %s", isSuc, duration, this);
        // Warns on the eighth and each later connect, or on a negative duration, which has already
        // been added to the total.
        if (connectCount >= 8 || duration < 0) {
            Logger.warn(this, "connect exception case : count %d, time %d, suc %b, %s.", connectCount,
                    duration, isSuc, this);
        }
    }
}
