/*
 * Holds a set of login tokens: access token, open id, refresh token, expiry, scope and a code.
 * Setters or unzipInfo fill them, and zipInfo packs them into a JSON string. zipInfo writes and
 * unzipInfo reads the same five keys, so a string written by one can be restored by the other. The
 * code is held only in memory and is never written into that string.
 */
package com.yy.android.sharesdk.weixin;

import android.text.TextUtils;

import com.yy.android.sharesdk.c.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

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
        // Returns null even when an open id is set; the open id is read through getOpenId.
        return null;
    }

    public final void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getOpenId() {
        return this.openId;
    }

    public final void setOpenId(String openId) {
        this.openId = openId;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final void setScope(String scope) {
        this.scope = scope;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    @Override
    public final String zipInfo() {
        if (TextUtils.isEmpty(this.accessToken)) {
            return null;
        }
        String expires = this.expiresIn;
        if (TextUtils.isEmpty(this.expiresIn)) {
            expires = "";
        }
        if (TextUtils.isEmpty(this.openId)) {
            return null;
        }
        String refresh = this.refreshToken;
        if (TextUtils.isEmpty(this.refreshToken)) {
            refresh = "";
        }
        String scopeValue = this.scope;
        if (TextUtils.isEmpty(this.scope)) {
            scopeValue = "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("KEY_ACCESS_TOKEN", this.accessToken);
            json.put("KEY_EXPIRES_IN", expires);
            json.put("KEY_REFRESH_TOKEN", refresh);
            json.put("KEY_OPEN_ID", this.openId);
            json.put("KEY_SCOPE", scopeValue);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean unzipInfo(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(token);
            this.accessToken = json.optString("KEY_ACCESS_TOKEN");
            this.expiresIn = json.optString("KEY_EXPIRES_IN");
            this.openId = json.optString("KEY_OPEN_ID");
            this.scope = json.optString("KEY_SCOPE");
            this.refreshToken = json.optString("KEY_REFRESH_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isTokenValid();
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
