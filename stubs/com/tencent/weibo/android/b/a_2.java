/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The account model: the access token the APIs act with.
 */
package com.tencent.weibo.android.b;

public class a_2 {

    private final String accessToken;

    public a_2(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
