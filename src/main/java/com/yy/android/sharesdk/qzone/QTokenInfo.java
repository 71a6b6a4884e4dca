/*
 * Holds an access token with its open id, app id and the second it was saved, and turns it to and
 * from a JSON string. zipInfo writes six fields under fixed keys and unzipInfo reads the same keys
 * back, so the two must change together. Validity is worked out from the clock on each
 * isTokenValid call: the token counts as live while fewer than expiresIn seconds, less a 60-second
 * margin, have passed since authTime.
 */
package com.yy.android.sharesdk.qzone;

import android.text.TextUtils;

import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.log.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QTokenInfo implements TokenInfo {

    private String            accessToken;
    private long              expiresIn;
    private String            openId;
    private int               authSource;
    private String            appId;

    /**
     * Seconds since the epoch when the token was obtained; isTokenValid measures the token's age
     * from this value.
     */
    private long              authTime;

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return 返回授权Token
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * @param token 授权Token
     */
    public final void setAccessToken(String token) {
        this.accessToken = token;
    }

    /**
     * @param expiresIn Token过期时间
     */
    public final void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * @return 返回用户在该App下的OpenId
     */
    public final String getOpenId() {
        return openId;
    }

    /**
     * @param openId 用户在该App下的OpenId
     */
    public final void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @param time Token保存的时间
     */
    public final void setAuthTime(long time) {
        authTime = time;
    }

    @Override
    public String zipInfo() {
        JSONObject json = new JSONObject();
        String strValue = null;
        try {
            // A null string field is left out of the JSON, because JSONObject.put with a null
            // value removes the key; unzipInfo then reads it back as an empty string.
            json.put("access_token", accessToken);
            json.put("expires_in", expiresIn);
            json.put("open_id", openId);
            json.put("auth_source", authSource);
            json.put("app_id", appId);
            json.put("auth_time", authTime);
            strValue = json.toString();
        } catch (JSONException e) {
            // 这里不应该出错
            e.printStackTrace();
        }

        return strValue;
    }

    @Override
    public boolean unzipInfo(String info) {
        boolean tokenValid = false;
        // Null or empty input returns false and leaves every field as it was. Text that is not a
        // JSON object does the same, because the constructor throws before any field is assigned.
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                accessToken = json.optString("access_token");
                String expiresStr = json.optString("expires_in");
                // expires_in is taken only when it is all digits, e.g. "7776000"; a missing,
                // negative or non-numeric value leaves expiresIn at its previous value.
                if (!TextUtils.isEmpty(expiresStr)) {
                    if (expiresStr.matches("[0-9]+"))
                        expiresIn = Long.parseLong(expiresStr);
                }

                openId = json.optString("open_id");
                authSource = json.optInt("auth_source");
                appId = json.optString("app_id");
                // Missing numeric keys read as 0. A record without auth_time therefore comes out
                // invalid unless expiresIn exceeds the current epoch seconds.
                authTime = json.optLong("auth_time");
                tokenValid = isTokenValid();
            } catch (JSONException e) {
                // 这里不应该出错
                e.printStackTrace();
            }
        }
        return tokenValid;
    }

    @Override
    public boolean isTokenValid() {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        long expiresInTime = expiresIn;
        // Example: authTime 1000 and expiresIn 3600. At nowSec 4539 the age plus margin is 3599,
        // which is below 3600, so the token is valid; from nowSec 4540 the sum is 3600 and it is
        // not.
        long nowSec = System.currentTimeMillis() / 1000;
        SdkLog.info("QTokenInfo", "Qweibo expiresInTime = %s ,nowSec = %s,authTime = %s ", expiresInTime, nowSec, authTime);
        // 预留60秒的余量。
        if ((nowSec - authTime + 60) < expiresInTime) {
            return true;
        }

        return false;
    }

    @Override
    public String getAccess() {
        return accessToken;
    }

    @Override
    public String getSnsUid() {
        return openId;
    }

    @Override
    public String getCode() {
        // This token carries no authorization code, so null is returned.
        return null;
    }

}
