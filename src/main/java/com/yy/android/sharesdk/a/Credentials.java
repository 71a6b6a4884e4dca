/*
 * Holds an open id and an access token as mutable strings, both starting as empty strings rather
 * than null until the setters replace them.
 */
package com.yy.android.sharesdk.a;

/**
 * Credentials
 */
public final class Credentials {
    private String openId = "";
    private String accessToken = "";

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getOpenId() {
        return openId;
    }

    public final void setOpenId(String openId) {
        this.openId = openId;
    }
}
