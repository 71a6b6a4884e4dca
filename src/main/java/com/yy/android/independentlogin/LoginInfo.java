/*
 * Holds the single process-wide grant result from authserver login and derives the uid, session
 * key, ticket and expiry state from it. Either setter replaces the stored result. While nothing is
 * stored, every getter returns a fallback of 0 or an empty string, and isExpired reports expired.
 */
package com.yy.android.independentlogin;

import android.text.TextUtils;

import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.GrantResult;
import com.yy.android.independentlogin.model.SnsLoginResult;
import com.yy.android.independentlogin.util.LoginUtils;

/**
 * 独立authserver登录获取票据
 *
 */
public final class LoginInfo {


    /**
     * Creates the single instance lazily on the first call; the private constructor stops other
     * code from making more.
     */
    public static LoginInfo getInstance() {
        if (instance == null) {
            instance = new LoginInfo();
        }
        return instance;
    }

    public final void setGrantResult(GrantResult grantResult) {
       this.grantResult = grantResult;
    }

    /**
     * SnsLoginResult goes into the same field, so an SNS login and a plain grant overwrite each
     * other.
     */
    public final void setSnsResult(SnsLoginResult snsResult) {
       this.grantResult = snsResult;
    }


    public final long getUid() {
        if (grantResult != null && !TextUtils.isEmpty(grantResult.getUid())) {
            String _uid = grantResult.getUid();
            // Only all-digit strings are parsed, so a value such as "-5" or "12a" yields 0.
            if (_uid.matches("[0-9]+")) {
                return Long.parseLong(_uid);
            }
        }
        return 0L;
    }

    public final String getSessionKey() {
        if (grantResult != null && !TextUtils.isEmpty(grantResult.getAsSessionKey())) {
            return grantResult.getAsSessionKey();
        }
        return "";
    }

    public final String getTicket() {
        if (grantResult != null && !TextUtils.isEmpty(grantResult.getAsTgt())) {
            return grantResult.getAsTgt();
        }
        return "";
    }

    public final boolean isExpired() {
        boolean isExtired = true;

        if (grantResult != null) {
            String timeStamp = grantResult.getTimestamp();
            String lifeCycle = grantResult.getLifeCycle();
            long timeout = LoginConfig.INSTANCE.getTimeout();
            long lifeC;
            try {
                lifeC = Long.parseLong(lifeCycle);
                // The effective lifetime is the smaller of the server's life_cycle and the
                // configured timeout, and isTicketExpired reads both as minutes. A life_cycle that
                // cannot be parsed falls back to the timeout.
                lifeC = lifeC < timeout ? lifeC : timeout;
            } catch (Exception ex) {
                lifeC = timeout;
                Logger.error("LoginInfo", " ticket expired exception ");
            }
            isExtired = isTicketExpired(timeStamp, String.valueOf(lifeC));
        }
        return isExtired;

    }


    private static boolean isTicketExpired(final String timestamp, final String lifeCycle) {
        boolean isExpired = false;
        try {
            long lTimestamp = Long.parseLong(timestamp);
            long cur = LoginUtils.getCurrentTimeMillis();
            long duration = cur - lTimestamp;
            int ilifeCycle = Integer.parseInt(lifeCycle);

            // Example: a lifetime of 30 gives 30*60*1000 = 1,800,000 ms, so a timestamp 1,900,000
            // ms old is expired. A negative lifetime counts as 0, so any positive age expires. If
            // the timestamp cannot be parsed, the exception is only logged and false is returned.
            if (duration > ((ilifeCycle < 0) ? 0 : ilifeCycle * 60 * 1000)) {
                isExpired = true;
            }
        } catch (Exception ex) {
            Logger.error("LoginInfo", " ticket expired exception ");
        }
        return isExpired;
    }

    private LoginInfo() {
    }

    private static LoginInfo instance;
    private GrantResult grantResult;
}
