/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The newer SDK's sign-in settings: the app's key, redirect address and scope.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public static class AuthInfo {
        public final String appKey;
        public final String redirectUrl;
        public final String scope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }
    }

    private final AuthInfo authInfo;

    public WeiboAuth(Context context, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }
}
