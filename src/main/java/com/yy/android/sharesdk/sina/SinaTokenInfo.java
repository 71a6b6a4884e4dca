/*
 * Holds a Sina OAuth token with its uid, auth time in seconds and lifetime string, and converts it
 * to and from a JSON string for storage by the TokenManager. Validity is worked out from the
 * current clock on each check and ends 60 seconds before the real expiry. remindIn is kept in
 * memory only and is not serialised.
 */
package com.yy.android.sharesdk.sina;

import android.text.TextUtils;

import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.log.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SinaTokenInfo implements TokenInfo {

    private String accessToken;
    private String uid;
    /**
     * Seconds since the epoch when the token was issued; while it is 0, isTokenValid measures from
     * the epoch itself, so a normal lifetime reads as expired.
     */
    private long authTime;
    /**
     * Lifetime in seconds kept as text; a value that is not all digits counts as 0, which makes
     * the token invalid.
     */
    private String expiresIn;
    private String remindIn;

    public final String getExpiresIn() {
        return expiresIn;
    }

    public final void setExpiresIn(String expired) {
        expiresIn = expired;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String token) {
        accessToken = token;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    @Override
    public final String zipInfo() {
        String oauthData = null;
        // Only a complete, still-valid token is serialised; anything else returns null, so an
        // expired token is never saved.
        boolean ok = accessToken != null && expiresIn != null && uid != null && isTokenValid();
        if (!ok || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn)
                || TextUtils.isEmpty(uid)) {
            ok = false;
        }
        if (ok) {
            JSONObject json = new JSONObject();
            try {
                json.put("key_token", accessToken);
                json.put("key_expires_in", expiresIn);
                json.put("key_uid", uid);
                json.put("key_auth_time", authTime);
                oauthData = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return oauthData;
    }

    @Override
    public final boolean unzipInfo(String data) {
        boolean isOauth2Valid = false;
        // Empty input returns false and leaves every field unchanged.
        if (TextUtils.isEmpty(data)) {
            return isOauth2Valid;
        }
        try {
            JSONObject json = new JSONObject(data);
            accessToken = json.optString("key_token");
            expiresIn = json.optString("key_expires_in");
            uid = json.optString("key_uid");
            String authTimeStr = json.optString("key_auth_time");
            // A missing or non-digit auth time keeps the previous authTime; after a JSON error the
            // fields read so far stay and validity is still computed below.
            if (authTimeStr.matches("[0-9]+")) {
                authTime = Long.parseLong(authTimeStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isOauth2Valid = isTokenValid();
        return isOauth2Valid;
    }

    @Override
    public final boolean isTokenValid() {
        boolean isOauth2Valid = false;
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)) {
            long expiresInTime = 0;
            long nowSec = System.currentTimeMillis() / 1000;
            if (expiresIn.matches("[0-9]+")) {
                expiresInTime = Long.parseLong(expiresIn);
            }
            SdkLog.info("SinaTokenInfo", "expiresInTime = %s ,nowSec = %s,authTime = %s ",
                    expiresInTime, nowSec, authTime);
            // Example: authTime 1000 and expiresIn "7200": at now 8100, 8100-1000+60 = 7160 <
            // 7200, so valid; at now 8141 the sum is 7201, so expired.
            isOauth2Valid = (nowSec - authTime + 60) < expiresInTime;
        }
        return isOauth2Valid;
    }

    public final void setRemindIn(String remindIn) {
        this.remindIn = remindIn;
    }

    @Override
    public final String getAccess() {
        return accessToken;
    }

    @Override
    public final String getSnsUid() {
        return uid;
    }

    @Override
    public final String getCode() {
        return null;
    }
}
