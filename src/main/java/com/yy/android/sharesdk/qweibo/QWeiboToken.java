/*
 * Holds the Tencent Weibo OAuth token and its timing, turns it into a JSON string for storage and
 * back, and decides whether it is still valid. zipInfo and unzipInfo use the same keys. unzipInfo
 * returns isTokenValid, so a stored but expired token loads as invalid.
 */
package com.yy.android.sharesdk.qweibo;

import android.text.TextUtils;

import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.log.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class QWeiboToken implements TokenInfo {
    private static final String TAG = "QWeiboTokenInfo";

    /** 访问令牌 */
    private String accessToken;
    /** access token的生命周期，单位是秒数 */
    private long expiresIn;
    /** 用户的openid */
    private String openId;

    /** 用于刷新Access Token */
    private String refreshToken;
    private String omasKey;
    private String omasToken;
    /** 认证时的时间,单位秒 */
    private long authTime;

    /**
     * Always null; this token carries no authorization code.
     */
    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getAccess() {
        return accessToken;
    }

    /**
     * The openid serves as the user's SNS id.
     */
    @Override
    public String getSnsUid() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setOmasKey(String omasKey) {
        this.omasKey = omasKey;
    }

    public void setOmasToken(String omasToken) {
        this.omasToken = omasToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    /**
     * Returns null unless the access token, refresh token and openid are all non-empty. A null
     * omasToken or omasKey is set to an empty string in the fields themselves, so the JSON always
     * holds both keys.
     */
    @Override
    public String zipInfo() {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(openId)) {
            return null;
        }
        if (TextUtils.isEmpty(omasToken)) {
            omasToken = "";
        }
        if (TextUtils.isEmpty(omasKey)) {
            omasKey = "";
        }
        JSONObject info = new JSONObject();
        try {
            info.put("access_token", accessToken);
            info.put("expires_in", expiresIn);
            info.put("refresh_token", refreshToken);
            info.put("open_id", openId);
            info.put("omas_key", omasKey);
            info.put("omas_token", omasToken);
            info.put("auth_time", authTime);
            return info.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString turns missing text keys into empty strings. expires_in and auth_time are taken
     * only when they are all digits; otherwise the previous value stays. auth_time is required:
     * without it getString throws, and the method returns false.
     */
    @Override
    public boolean unzipInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject info = new JSONObject(str);
                accessToken = info.optString("access_token");
                String expiresInStr = info.optString("expires_in");
                if (!TextUtils.isEmpty(expiresInStr) && expiresInStr.matches("[0-9]+")) {
                    expiresIn = Long.parseLong(expiresInStr);
                }
                refreshToken = info.optString("refresh_token");
                omasKey = info.optString("omas_key");
                omasToken = info.optString("omas_token");
                openId = info.optString("open_id");
                String authTimeStr = info.getString("auth_time");
                if (!TextUtils.isEmpty(authTimeStr) && authTimeStr.matches("[0-9]+")) {
                    authTime = Long.parseLong(authTimeStr);
                }
                return isTokenValid();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Treats the token as expired 60 seconds early. Example: with authTime 1000 and expiresIn
     * 3600, at now 4500 the sum 4500 - 1000 + 60 = 3560 is below 3600 and valid; at 4541 it
     * reaches 3601 and fails. An empty access token is never valid.
     */
    @Override
    public boolean isTokenValid() {
        if (!TextUtils.isEmpty(accessToken)) {
            long nowSec = System.currentTimeMillis() / 1000;
            SdkLog.debug(TAG, "Qweibo expiresInTime = %s ,nowSec = %s,authTime = %s ", expiresIn, nowSec, authTime);
            if ((nowSec - authTime + 60) < expiresIn) {
                return true;
            }
        }
        return false;
    }

}
