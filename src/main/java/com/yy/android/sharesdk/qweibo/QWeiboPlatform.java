/*
 * Connects the share SDK to Tencent Weibo for authorization, fetching the user's name and
 * nickname, posting a status with an optional image, and logout. Each public entry except logout
 * first checks that appKey and appSecret are set. It then looks for an in-memory token that
 * isTokenValid accepts; without one it calls authorize with a wrapper listener that repeats the
 * original request once SsoAuthCallback.onAuthPassed has stored a new token. The token and
 * userInfo fields are shared state: onAuthPassed writes the token and saves it through model,
 * requestUserInfo fills userInfo, and logout clears both. Share results arrive in httpCallback,
 * which posts them on mainHandler to the listener saved by the latest share call.
 */
package com.yy.android.sharesdk.qweibo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.weibo.android.component.Authorize;
import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.log.SdkLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class QWeiboPlatform extends AbsSdkController {
    private static final String TAG = "QWeiboSdkController";

    /** 腾讯微博的TOKEN */
    private QWeiboToken token;
    /** 腾讯微博的用户信息 */
    private QWeiboUserInfo userInfo;
    /** Sso授权的回调 */
    private SsoAuthCallback ssoCallback;
    /** 第三方应用的回调 */
    private AuthListener listener;

    /**
     * Receives the SSO outcome for one authorize call; the activity starts the fallback Authorize
     * screen and the listener gets the final result. As an inner class it writes the enclosing
     * platform's token field directly.
     */
    public final class SsoAuthCallback implements com.tencent.weibo.android.component.sso.b, Serializable {
        /** 回调的Activity */
        Activity activity;
        /** 回调监听器 */
        AuthListener listener;

        public SsoAuthCallback(Activity activity, AuthListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /** 没有腾讯微博客户端 */
        @Override
        public final void onWeiBoNotInstalled() {
            // Falls back to the Authorize activity, passing getAppKey() as APP_KEY and
            // getRedirectUrl() as REDIRECT_URI. onWeiboVersionMisMatch does the same, and the two
            // should stay identical.
            SdkLog.debug(TAG, "-- onWeiBoNotInstalled --");
            com.tencent.weibo.android.component.sso.a_2.a(activity.getApplicationContext());
            Intent intent = new Intent(activity, Authorize.class);
            intent.putExtra("APP_KEY", getAppKey());
            intent.putExtra("REDIRECT_URI", getRedirectUrl());
            activity.startActivity(intent);
        }

        /** 腾讯微博版本不一致 */
        @Override
        public final void onWeiboVersionMisMatch() {
            // Neither this fallback nor the one for a missing client calls the listener; a result
            // comes later through the other callbacks.
            SdkLog.debug(TAG, "-- onWeiboVersionMisMatch --");
            com.tencent.weibo.android.component.sso.a_2.a(activity.getApplicationContext());
            Intent intent = new Intent(activity, Authorize.class);
            intent.putExtra("APP_KEY", getAppKey());
            intent.putExtra("REDIRECT_URI", getRedirectUrl());
            activity.startActivity(intent);
        }

        /** 授权失败 */
        @Override
        public final void onAuthFail(int result, String err) {
            SdkLog.debug(TAG, "-- onAuthFail --");
            com.tencent.weibo.android.component.sso.a_2.a(activity.getApplicationContext());
            // Any failure reaches the listener only as code 23; result and err are not passed on.
            if (listener != null) {
                listener.onFail(23);
            }
        }

        /** 授权成功 */
        @Override
        public final void onAuthPassed(String name, com.tencent.weibo.android.component.sso.c token) {
            SdkLog.debug(TAG, "--  onAuthPassed --");
            // A fresh token replaces any earlier one, so nothing from an old token carries over.
            QWeiboPlatform.this.token = new QWeiboToken();
            SdkLog.debug(TAG,
                    "QWeibo expires_in = %s,openId = %s",
                    token.b, token.d);
            QWeiboPlatform.this.token.setAccessToken(token.a);
            QWeiboPlatform.this.token.setExpiresIn(token.b);
            QWeiboPlatform.this.token.setOpenId(token.d);
            QWeiboPlatform.this.token.setRefreshToken(token.c);
            QWeiboPlatform.this.token.setOmasToken(token.e);
            QWeiboPlatform.this.token.setOmasKey(token.f);
            // Seconds since the epoch at the moment of success; isTokenValid measures expiresIn
            // from this value.
            QWeiboPlatform.this.token.setAuthTime(System.currentTimeMillis() / 1000);
            // Saved before the listener runs, so the wrappers from getUserInfo and share see the
            // new token through getAccessToken, and a later authorize can reload it from model.
            model.saveToken(QWeiboPlatform.this.token, getSdkId());
            if (listener != null) {
                // userInfo is whatever the field already held, which is null until requestUserInfo
                // has succeeded.
                listener.onCompleteSuc(QWeiboPlatform.this.token, userInfo, name);
            }

        }

    }

    public QWeiboPlatform(TokenManager model) {
        super(model, 3);
    }

    /**
     * The result does not come back from this method but through ssoCallback, which carries
     * listener. With an empty appKey or appSecret it returns at once after sending code 28 to
     * listener.
     */
    @Override
    public void authorize(Activity activity, AuthListener listener) {
        if (!checkConfig(listener)) {
            return;
        }
        // Created before the SSO call so getSsoCallback returns the instance tied to this request.
        ssoCallback = new SsoAuthCallback(activity, listener);
        long appID = 0;
        String key = getAppKey();
        // Only an all-digit appKey becomes the app id; anything else leaves 0. A digit string
        // beyond the long range still throws NumberFormatException.
        if (!TextUtils.isEmpty(key) && key.matches("[0-9]+")) {
            appID = Long.parseLong(key);
        } else {
            SdkLog.error(TAG, "-- appKey error --");
        }
        com.tencent.weibo.android.component.sso.a_2.a(activity.getApplicationContext(), appID, getAppSecret(), ssoCallback);
        com.tencent.weibo.android.component.sso.a_2.a(activity.getApplicationContext(), "");
        // Runs a silent check with a null listener; when model returns a stored token for this
        // SDK, it replaces the in-memory one. The cast throws ClassCastException if the stored
        // TokenInfo is not a QWeiboToken.
        if (checkConfig(null)) {
            QWeiboToken mToken = token;
            TokenInfo info = model.obtainToken(getSdkId());
            SdkLog.error(TAG, " info = %s ", info == null);
            if (info != null) {
                token = (QWeiboToken) info;
            }
        }

    }

    /**
     * With a valid token it requests the profile at once; otherwise it authorizes first and then
     * requests. Results reach listener through requestUserInfo.
     */
    @Override
    public void getUserInfo(final Activity activity, final AuthListener listener) {
        if (!checkConfig(listener)) {
            return;
        }
        String accessToken = getAccessToken();
        boolean accessTokenVaild = false;
        final com.tencent.weibo.android.a.b requestAPI;
        // requestAPI stays null only when there is no access token, and then accessTokenVaild
        // stays false, so the null API never reaches requestUserInfo.
        if (!TextUtils.isEmpty(accessToken)) {
            com.tencent.weibo.android.b.a_2 tokenAPI = new com.tencent.weibo.android.b.a_2(accessToken);
            requestAPI = new com.tencent.weibo.android.a.b(tokenAPI);
            accessTokenVaild = token.isTokenValid();
        } else {
            requestAPI = null;
        }
        if (accessTokenVaild == true) {
            requestUserInfo(activity, listener, requestAPI);
        } else {
            authorize(activity, new AuthListener() {

                @Override
                public void onCompleteSuc(TokenInfo info, UserInfo userInfo, String displayName) {
                    // Reads the token onAuthPassed just stored; if it is missing, nothing is
                    // reported to listener.
                    String accessToken = getAccessToken();
                    if (accessToken == null) {
                        SdkLog.info(TAG, "QWeibo accessToken == null");
                        return;
                    }
                    {
                        com.tencent.weibo.android.b.a_2 tokenAPI = new com.tencent.weibo.android.b.a_2(accessToken);
                        final com.tencent.weibo.android.a.b requestAPI = new com.tencent.weibo.android.a.b(tokenAPI);
                        requestUserInfo(activity, listener, requestAPI);
                    }

                }

                @Override
                public void onFail(int errorCode) {
                    if (listener != null) {
                        listener.onFail(errorCode);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                @Override
                public boolean isGetCode() {
                    return false;
                }
            });
        }

    }

    /**
     * Clears the in-memory token and user info before asking model to drop the stored token, so a
     * success callback receives null for both; code 22 when clearing fails. listener must not be
     * null, since it is called without a check.
     */
    @Override
    public void logout(AuthListener listener) {
        token = null;
        userInfo = null;
        if (model.clearToken(getSdkId())) {
            listener.onCompleteSuc(token, userInfo, null);
        } else {
            listener.onFail(22);
        }
    }

    /**
     * Posts the description of shareInfo, with shareInfo.url as an optional image, reusing a valid
     * token or authorizing first. The outcome arrives later through httpCallback.
     */
    @Override
    public void share(final Activity activity, ShareInfo shareInfo, final AuthListener listener) {
        if (!checkConfig(listener)) {
            return;
        }
        // Kept in the field because httpCallback, shared by all shares, reports to it; a second
        // share started before the first finishes sends the first result to the newer listener.
        this.listener = listener;
        String accessToken = getAccessToken();
        final String content = shareInfo.getDescription();
        final String imgPath = shareInfo.url;
        // Stops before any token work when the description is rejected.
        if (isContentInvalid(listener, content)) {
            return;
        }

        boolean accessTokenVaild = false;
        final com.tencent.weibo.android.a.c mWeibo;
        if (!TextUtils.isEmpty(accessToken)) {
            com.tencent.weibo.android.b.a_2 tokenAPI = new com.tencent.weibo.android.b.a_2(accessToken);
            mWeibo = new com.tencent.weibo.android.a.c(tokenAPI);
            accessTokenVaild = token.isTokenValid();
        } else {
            mWeibo = null;
        }
        if (accessTokenVaild == false) {
            authorize(activity, new AuthListener() {

                @Override
                public void onCompleteSuc(TokenInfo info, UserInfo userInfo, String displayName) {
                    String accessToken = getAccessToken();
                    if (TextUtils.isEmpty(accessToken)) {
                        SdkLog.info(TAG, " QWeiobo accessToken == null");
                    } else {
                        com.tencent.weibo.android.b.a_2 mAccess = new com.tencent.weibo.android.b.a_2(accessToken);
                        com.tencent.weibo.android.a.c mWeibo = new com.tencent.weibo.android.a.c(mAccess);
                        sendRequest(activity, content, imgPath, mWeibo);
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    if (listener != null) {
                        listener.onFail(errorCode);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                @Override
                public boolean isGetCode() {
                    return false;
                }
            });
        } else {
            sendRequest(activity, content, imgPath, mWeibo);
        }

    }

    /**
     * Picks the call by the kind of imgPath: when isHttpUrl or isLocalFile accepts it, a call that
     * takes the path is used; otherwise content is sent alone. All three ask for "json" and report
     * to httpCallback.
     */
    private void sendRequest(Activity activity, String content, String imgPath, com.tencent.weibo.android.a.c mWeibo) {
        if (isHttpUrl(imgPath)) {
            mWeibo.b(activity, content, "json", imgPath, httpCallback);
        } else if (isLocalFile(imgPath)) {
            mWeibo.a(activity, content, "json", imgPath, httpCallback);
        } else {
            mWeibo.a(activity, content, "json", httpCallback);
        }

    }

    /**
     * A null result object reports nothing to listener. A successful response whose JSON lacks
     * data.name or data.nick still reports success, with null userInfo, because parseUserInfo
     * returns null on JSONException.
     */
    private void requestUserInfo(final Activity activity, final AuthListener listener,
            final com.tencent.weibo.android.a.b requestAPI) {
        requestAPI.a(activity.getApplicationContext(), "json", new com.tencent.weibo.android.c.a_2() {

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    com.tencent.weibo.android.b.c info = (com.tencent.weibo.android.b.c) object;
                    if (info != null && info.c()) {
                        String resultString = info.b().toString();
                        SdkLog.debug(" resultString = %s", resultString);
                        userInfo = parseUserInfo(resultString);
                        listener.onCompleteSuc(token, userInfo, null);
                    } else {
                        listener.onFail(19);
                    }

                }

            }
        });
    }

    /** 分享结果回调 */
    private com.tencent.weibo.android.c.a_2 httpCallback = new com.tencent.weibo.android.c.a_2() {

        // Tests resultObj.a() before resultObj.c(), so a result for which both hold is reported as
        // code 9, and one for which neither holds as code 10. Each outcome is posted to
        // mainHandler so listener runs on that handler's thread; a null result reports nothing.
        @Override
        public void onResult(Object object) {
            SdkLog.debug(TAG, "-- HttpCallback onResult  --");
            if (object == null) {
                return;
            }
            final com.tencent.weibo.android.b.c resultObj = (com.tencent.weibo.android.b.c) object;
            if (resultObj.a()) {
                SdkLog.debug(TAG, " --  HttpCallback expires -- ");
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFail(9);
                        }
                    }
                });

            } else if (resultObj.c()) {
                SdkLog.debug(TAG, " HttpCallback -- success -- ");
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            // The response object's text goes where a display name would, as the
                            // third argument.
                            listener.onCompleteSuc(token, userInfo, resultObj.toString());
                        }

                    }
                });
            } else {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFail(10);
                        }
                    }
                });
            }
        }
    };

    /**
     * Null until authorize has run; afterwards it is the callback from the most recent authorize.
     */
    public SsoAuthCallback getSsoCallback() {
        return ssoCallback;
    }

    /**
     * Expects a data object with string fields name and nick: {"data":{"name":"n","nick":"k"}}
     * gives name n and nick k. A missing field or malformed text yields null.
     */
    private static QWeiboUserInfo parseUserInfo(String json) {
        QWeiboUserInfo userInfo = null;
        try {
            JSONObject jsonO = new JSONObject(json);
            // 用户信息在 "data" 字段中
            JSONObject info = jsonO.getJSONObject("data");
            String name = info.getString("name");
            String nick = info.getString("nick");
            SdkLog.debug(" name = %s , nick = %s ", name, nick);
            userInfo = new QWeiboUserInfo();
            userInfo.setNick(nick);
            userInfo.setName(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Returns null rather than an empty string when there is no token or its access token is
     * empty, so callers may test with a null check or TextUtils.isEmpty.
     */
    private String getAccessToken() {
        String accessToken = null;
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            accessToken = token.getAccessToken();
        } else {
            SdkLog.info(TAG, " QWeibo token == null ");
        }
        return accessToken;
    }

    /**
     * 检查配置是否正确
     */
    private boolean checkConfig(AuthListener listener) {
        // A null listener makes this a silent check; otherwise an empty appKey or appSecret is
        // reported as code 28 before false is returned.
        boolean result = true;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            result = false;
            if (listener != null) {
                listener.onFail(28);
            }
        }
        return result;
    }

}
