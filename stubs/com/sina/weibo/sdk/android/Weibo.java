/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The web sign-in of the older SDK (Weibo.getInstance(appKey, secret, redirect)). A sign-in
 * request is taken as the SDK takes it and kept where a test can see it (requests); no success is made up: the
 * answer is that the user cancelled.
 */
package com.sina.weibo.sdk.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Weibo {

    /** One sign-in request: the app's key and redirect address. */
    public static final class AuthRequest {
        public final String appKey;
        public final String redirectUrl;

        AuthRequest(String appKey, String redirectUrl) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
        }
    }

    private static final List<AuthRequest> REQUESTS = new CopyOnWriteArrayList<AuthRequest>();
    private static Weibo instance;

    private String appKey;
    private String redirectUrl;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String appSecret, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        return instance;
    }

    public static List<AuthRequest> requests() {
        return new ArrayList<AuthRequest>(REQUESTS);
    }

    public void authorize(Activity activity, WeiboAuthListener listener) {
        REQUESTS.add(new AuthRequest(appKey, redirectUrl));
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** No sign-in ever succeeds here, so there is no token to clear. */
    public void clearToken() {
    }
}
