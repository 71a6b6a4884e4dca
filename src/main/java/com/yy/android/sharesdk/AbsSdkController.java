/*
 * Base for per-platform share controllers. Each holds an sdkId, the TokenManager it was built with
 * and a Handler bound to the main looper, so subclasses can post work to the UI thread. Its app
 * credentials stay null until setData is called. Subclasses supply authorize, logout, getUserInfo
 * and share, while the static helpers classify media sources and check share-text length.
 */
package com.yy.android.sharesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.a.Credentials;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.log.SdkLog;

import java.io.File;

/**
 * 分享控制器的抽象基类
 */
public abstract class AbsSdkController {

    protected String appKey;
    protected String appSecret;
    protected String redirectUrl;
    protected Credentials credentials;

    /**
     * True only for a non-empty path that names something that exists; File.exists accepts
     * directories as well as files.
     */
    public static boolean isLocalFile(String source) {
        boolean bRet = false;
        if (TextUtils.isEmpty(source) == false) {
            File file = new File(source);
            if (file.exists()) {
                bRet = true;
            }
        }
        return bRet;
    }

    public static boolean isHttpUrl(String url) {
        boolean bRet = false;
        if (TextUtils.isEmpty(url) == false && url.startsWith("http")) {
            bRet = true;
        }
        return bRet;
    }

    private int sdkId;
    public TokenManager model;
    public Handler mainHandler;

    public AbsSdkController(TokenManager model, int sdkId) {
        this.model = model;
        this.sdkId = sdkId;
        // Bound to the main looper, so posted tasks run on the UI thread even when the controller
        // is built on another thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final String getAppSecret() {
        return this.appSecret;
    }

    public final String getRedirectUrl() {
        return this.redirectUrl;
    }

    public final Credentials getCredentials() {
        return this.credentials;
    }

    public void setData(String appKey, String appSecret, String redirectUrl, Credentials credentials) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
        this.credentials = credentials;
    }

    /**
     * Returns true when content cannot be shared: empty text reports fail code 4, and text longer
     * than 140 characters reports 5. The listener is optional. Example: exactly 140 characters
     * returns false, while 141 calls onFail(5) and returns true.
     */
    protected static boolean isContentInvalid(AuthListener listener, String content) {
        boolean isInvalid = true;
        if (TextUtils.isEmpty(content)) {
            SdkLog.error("AbsSdkController", "-- content empty--");
            if (listener != null && listener != null) {
                listener.onFail(4);
            }
        } else if (content.length() > 140) {
            SdkLog.warn("AbsSdkController", "-- content is over max length--");
            if (listener != null) {
                listener.onFail(5);
            }
        } else {
            isInvalid = false;
        }
        return isInvalid;
    }

    public final int getSdkId() {
        return this.sdkId;
    }

    public abstract void authorize(Activity activity, AuthListener listener);

    public abstract void logout(AuthListener listener);

    public abstract void getUserInfo(Activity activity, AuthListener listener);

    public abstract void share(Activity activity, ShareInfo share, AuthListener listener);
}
