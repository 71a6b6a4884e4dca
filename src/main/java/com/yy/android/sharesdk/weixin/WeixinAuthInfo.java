package com.yy.android.sharesdk.weixin;

import android.text.TextUtils;

import com.yy.android.sharesdk.c.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one login's token fields and converts them to and from a JSON string with zipInfo and
 * unzipInfo.
 */
public final class WeixinAuthInfo implements TokenInfo {
    private String openId;
    private String refreshToken;
    private String accessToken;
    private String expiresIn;
    private String scope;
    private String code;

    @Override
    public final String getAccess() {
        return this.accessToken;
    }

    @Override
    public final String getSnsUid() {
        return null;
    }

    public final void setExpiresIn(String paramString) {
        this.expiresIn = paramString;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final void setAccessToken(String paramString) {
        this.accessToken = paramString;
    }

    public final String getOpenId() {
        return this.openId;
    }

    public final void setOpenId(String paramString) {
        this.openId = paramString;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final void setRefreshToken(String paramString) {
        this.refreshToken = paramString;
    }

    public final void setScope(String paramString) {
        this.scope = paramString;
    }

    public final void setCode(String paramString) {
        this.code = paramString;
    }

    @Override
    public final String zipInfo() {
        String str;
        if (TextUtils.isEmpty(this.accessToken)) {
            str = null;
            return str;
        }
        String expires = this.expiresIn;
        if (TextUtils.isEmpty(this.expiresIn)) {
            expires = "";
        }
        if (TextUtils.isEmpty(this.openId)) {
            str = null;
            return str;
        }
        String refresh = this.refreshToken;
        if (TextUtils.isEmpty(this.refreshToken)) {
            refresh = "";
        }
        String scopeValue = this.scope;
        if (TextUtils.isEmpty(this.scope)) {
            scopeValue = "";
        }
        // These key names must match the ones unzipInfo reads. code is not written, so it is lost
        // in a round trip.
        JSONObject send = new JSONObject();
        try {
            send.put("KEY_ACCESS_TOKEN", this.accessToken);
            send.put("KEY_EXPIRES_IN", expires);
            send.put("KEY_REFRESH_TOKEN", refresh);
            send.put("KEY_OPEN_ID", this.openId);
            send.put("KEY_SCOPE", scopeValue);
            str = send.toString();
            return str;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        str = null;
        return str;
    }

    @Override
    public final boolean unzipInfo(String token) {
        boolean True;
        if (TextUtils.isEmpty(token)) {
            True = false;
            return True;
        }
        try {
            JSONObject send = new JSONObject(token);
            this.accessToken = send.optString("KEY_ACCESS_TOKEN");
            this.expiresIn = send.optString("KEY_EXPIRES_IN");
            this.openId = send.optString("KEY_OPEN_ID");
            this.scope = send.optString("KEY_SCOPE");
            this.refreshToken = send.optString("KEY_REFRESH_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean tokenValid = isTokenValid();
        True = tokenValid;
        return True;
    }

    @Override
    public final String getCode() {
        return this.code;
    }

    @Override
    public final boolean isTokenValid() {
        return true;
    }
}
