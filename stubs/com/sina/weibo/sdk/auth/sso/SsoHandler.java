/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * Sign-in through the installed Weibo app. A sign-in request is taken as the SDK takes it and kept
 * where a test can see it (requests); no success is made up: the answer is that the user cancelled.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsoHandler {

    private static final List<WeiboAuth.AuthInfo> REQUESTS = new CopyOnWriteArrayList<WeiboAuth.AuthInfo>();

    private final WeiboAuth weiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.weiboAuth = weiboAuth;
    }

    public static List<WeiboAuth.AuthInfo> requests() {
        return new ArrayList<WeiboAuth.AuthInfo>(REQUESTS);
    }

    public void authorize(WeiboAuthListener listener) {
        REQUESTS.add(weiboAuth.getAuthInfo());
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** The answer was given in authorize; a result passed on here has nothing left to answer. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
