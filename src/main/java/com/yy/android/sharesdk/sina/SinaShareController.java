/*
 * Drives Sina Weibo web OAuth, profile lookup and status posting for the share SDK, reporting
 * results to an AuthListener as success or an integer failure code. authorize builds a fresh
 * SinaTokenInfo and persists it through the TokenManager. share and getUserInfo check the cached
 * token and, when it is missing or expired, run startAuth first and continue inside its listener.
 * Post results come back through requestListener and profile results through a Callback, and both
 * are re-posted to mainHandler before the listener runs. userInfo is fetched lazily and then
 * served from the cache.
 */
package com.yy.android.sharesdk.sina;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.android.Oauth2AccessToken;
import com.sina.weibo.sdk.android.Weibo;
import com.sina.weibo.sdk.android.WeiboAuthListener;
import com.sina.weibo.sdk.android.WeiboDialogError;
import com.sina.weibo.sdk.android.WeiboException;
import com.sina.weibo.sdk.android.api.StatusesAPI;
import com.sina.weibo.sdk.android.net.RequestListener;
import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.Callback;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.a.ErrorInfo;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.b.HttpRequest;
import com.yy.android.sharesdk.b.RequestParams;
import com.yy.android.sharesdk.log.SdkLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web OAuth controller. tokenInfo and userInfo are cached here and cleared only by revokeAuth.
 * Every entry point except logout first requires appKey, appSecret and redirectUrl to be non-empty.
 */
public class SinaShareController extends AbsSdkController {

    /**
     * Current token, set by authorize, by loadToken from the TokenManager and by the SSO subclass;
     * getAccessToken and buildOauth2Token read it, so share and requestUserInfo use whatever it
     * holds at call time.
     */
    protected SinaTokenInfo tokenInfo;
    /**
     * Profile cache filled by requestUserInfo; while it is non-null getUserInfo returns it without
     * a request, and authorize does not reset it.
     */
    protected SinaUserInfo userInfo;

    /**
     * Listener of the most recent post: postStatus assigns it and requestListener reads it when a
     * result arrives, so a second share before the first finishes sends both results to the second
     * listener.
     */
    private AuthListener callback;
    /**
     * One listener object serves every post; each callback re-posts to mainHandler, so the
     * AuthListener runs on the handler's thread and uses whatever callback holds at that moment.
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public final void onComplete(final String response) {
            SdkLog.debug("SinaSdkController", "-- share  onComplete--");
            mainHandler.post(new Runnable() {
                public final void run() {
                    if (callback != null) {
                        callback.onCompleteSuc(tokenInfo, userInfo, response);
                    }
                }
            });
        }

        @Override
        public final void onIOException(IOException e) {
            SdkLog.debug("SinaSdkController", "-- share onIOException --");
            mainHandler.post(new Runnable() {
                public final void run() {
                    if (callback != null) {
                        // Network failures while posting map to code 7.
                        callback.onFail(7);
                    }
                }
            });
        }

        @Override
        public final void onError(final WeiboException exception) {
            SdkLog.debug("-- share onError  %s --", exception.getMessage());
            mainHandler.post(new Runnable() {
                public final void run() {
                    // The error message is parsed as Weibo's error JSON: for example
                    // {"error_code":123,"error":"x"} is recorded in model and reported as
                    // onFail(123); a body without error_code reports 0.
                    if (exception != null) {
                        ErrorInfo info = SinaShareController.parseError(exception.getMessage());
                        if (info != null) {
                            model.addErrorEntry(info);
                            if (callback != null) {
                                callback.onFail(info.errorCode);
                                return;
                            }
                        }
                    }
                    // Reached when the message is not JSON and parseError returned null; the
                    // generic failure code is then 6.
                    if (callback != null) {
                        callback.onFail(6);
                    }
                }
            });
        }
    };

    /**
     * With complete config, creates the Weibo singleton and restores any saved token silently
     * through loadToken(null); with incomplete config tokenInfo stays null and later calls fail
     * with 28.
     */
    public SinaShareController(TokenManager model, int id) {
        super(model, id);
        if (checkConfig(null)) {
            Weibo.getInstance(appKey, appSecret, redirectUrl);
            loadToken(null);
        }
    }

    @Override
    public void authorize(final Activity activity, final AuthListener listener) {
        if (checkConfig(listener)) {
            Weibo weibo = Weibo.getInstance(getAppKey(), getAppSecret(), getRedirectUrl());
            weibo.authorize(activity, new WeiboAuthListener() {
                @Override
                public final void onComplete(Bundle values) {
                    // Fields come straight from the OAuth result bundle as strings and are null if
                    // a key is absent; authTime is now in seconds, the base from which
                    // SinaTokenInfo.isTokenValid measures expires_in.
                    String token = values.getString("access_token");
                    String expiresIn = values.getString("expires_in");
                    String remindIn = values.getString("remind_in");
                    String uid = values.getString("uid");
                    long createAt = System.currentTimeMillis() / 1000;
                    SdkLog.info(" expires_in = %s , uid = %s,"
                            + "createAt = %s ,remindIn = %s", expiresIn, uid, createAt,
                            remindIn);
                    tokenInfo = new SinaTokenInfo();
                    tokenInfo.setUid(uid);
                    tokenInfo.setExpiresIn(expiresIn);
                    tokenInfo.setAccessToken(token);
                    tokenInfo.setAuthTime(createAt);
                    tokenInfo.setRemindIn(remindIn);
                    // Persisted so a later loadToken, including the one in the constructor, can
                    // restore it.
                    if (model != null) {
                        model.saveToken(tokenInfo, getSdkId());
                    }
                    if (listener != null) {
                        // Only the token is reported; no profile is fetched here, so the user
                        // argument is null.
                        listener.onCompleteSuc(tokenInfo, null, null);
                    }
                }

                @Override
                public final void onWeiboException(WeiboException e) {
                    if (listener != null) {
                        // SDK exceptions report 6, while dialog errors below report 8.
                        listener.onFail(6);
                    }
                }

                @Override
                public final void onError(WeiboDialogError e) {
                    if (listener != null) {
                        listener.onFail(8);
                    }

                }

                @Override
                public final void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    @Override
    public void getUserInfo(final Activity activity, final AuthListener listener) {
        if (checkConfig(listener)) {
            // A cached profile short-circuits everything, even if the token has since expired;
            // otherwise a valid token leads straight to the profile request and anything else
            // authorizes first.
            if (userInfo == null) {
                final boolean alreadyAuth = tokenInfo != null && tokenInfo.isTokenValid();
                if (!alreadyAuth) {
                    startAuth(activity, new AuthListener() {
                        public final void onCompleteSuc(TokenInfo t, UserInfo u, String j) {
                            // The token passed to this callback is ignored; requestUserInfo reads
                            // the tokenInfo field that authorize has just replaced.
                            requestUserInfo(activity, listener);
                        }

                        public final void onFail(int code) {
                            if (null != listener) {
                                listener.onFail(code);
                            }
                        }

                        public final void onCancel() {
                            if (null != listener) {
                                listener.onCancel();
                            }
                        }

                        @Override
                        public final boolean isGetCode() {
                            return false;
                        }
                    });
                } else {
                    requestUserInfo(activity, listener);
                }
            } else if (listener != null) {
                listener.onCompleteSuc(tokenInfo, userInfo, null);
            }
        }
    }

    /**
     * With a listener, an in-memory token is reported at once without an expiry check, while a
     * stored token is checked as an Oauth2AccessToken, giving success, 9 when expired, or 21 when
     * nothing is stored.
     */
    public void loadToken(AuthListener listener) {
        if (checkConfig(listener)) {
            // With a null listener this test fails even when tokenInfo is set, so the stored token
            // is read again and replaces the in-memory one.
            if (tokenInfo != null && listener != null) {
                listener.onCompleteSuc(tokenInfo, null, null);
            } else {
                TokenInfo info = model.obtainToken(getSdkId());
                if (info != null) {
                    // The cast expects the TokenManager to return a SinaTokenInfo for this sdk id.
                    // The token is kept even if expired, so share and getUserInfo then go through
                    // authorization.
                    tokenInfo = (SinaTokenInfo) info;
                    if (listener != null) {
                        Oauth2AccessToken oauth2token = buildOauth2Token();
                        if (oauth2token != null && oauth2token.isSessionValid()) {
                            listener.onCompleteSuc(tokenInfo, null, null);
                        } else {
                            listener.onFail(9);
                        }
                    }
                } else if (listener != null) {
                    listener.onFail(21);
                }
            }
        }
    }

    @Override
    public void share(final Activity activity, final ShareInfo shareInfo, final AuthListener listener) {
        if (checkConfig(listener)) {
            // Captured as finals because the auth callback below uses them after startAuth
            // completes.
            final String description = shareInfo.getDescription();
            final String url = shareInfo.url;
            // Posting goes ahead only when isContentInvalid returns false.
            if (!isContentInvalid(listener, description)) {
                String token = getAccessToken();
                Oauth2AccessToken oauth2token = buildOauth2Token();
                // Needs a non-empty token and a session-valid Oauth2AccessToken, which
                // buildOauth2Token only makes when expiresIn is also set; otherwise the user
                // authorizes first.
                boolean alreadyAuth = !TextUtils.isEmpty(token) && oauth2token != null
                        && oauth2token.isSessionValid();
                // 是否授权
                if (!alreadyAuth) {
                    startAuth(activity, new AuthListener() {
                        public final void onCompleteSuc(TokenInfo arg0, UserInfo arg1, String arg2) {
                            // Rebuilt from the fields authorize has just set, because the token
                            // computed above was null or not session-valid.
                            Oauth2AccessToken oauth2token = buildOauth2Token();
                            postStatus(description, url, listener, oauth2token);
                        }

                        public final void onFail(int code) {
                            if (null != listener) {
                                listener.onFail(code);
                            }
                        }

                        public final void onCancel() {
                            if (null != listener) {
                                listener.onCancel();
                            }
                        }

                        @Override
                        public final boolean isGetCode() {
                            return false;
                        }
                    });
                } else {
                    postStatus(description, url, listener, oauth2token);
                }
            }
        }
    }

    @Override
    public void logout(AuthListener listener) {
        // The revoke request is only started, not awaited; revokeAuth drops tokenInfo and userInfo
        // at once.
        revokeAuth();
        Weibo weibo = Weibo.getInstance(getAppKey(), getAppSecret(), getRedirectUrl());
        if (weibo != null) {
            SdkLog.info("SinaSdkController", " clearToken ");
            weibo.clearToken();
        }
        // The listener outcome depends only on whether the TokenManager copy was cleared: success
        // with all nulls, else 22.
        boolean isLogouted = model.clearToken(getSdkId());
        if (listener != null) {
            if (isLogouted) {
                listener.onCompleteSuc(null, null, null);
            } else {
                listener.onFail(22);
            }
        }
    }

    /**
     * Missing keys become empty strings through optString, not nulls. Malformed JSON returns null,
     * which DeliverResultTask then reports as failure 16.
     */
    private static SinaUserInfo parseUserInfo(String jsonString) {
        SinaUserInfo user = null;
        try {
            user = new SinaUserInfo();
            JSONObject json = new JSONObject(jsonString);
            String screenName = json.optString("screen_name");
            String name = json.optString("name");
            String profileImgUrl = json.optString("profile_image_url");
            String id = json.optString("id");
            String gender = json.optString("gender");
            if (!TextUtils.isEmpty(gender)) {
                // Only the first letter is tested: "m" gives MALE, while "f" or any other
                // non-empty value such as "n" gives FEMALE; an empty or missing gender gives
                // UNKNOWN.
                if (gender.startsWith("m")) {
                    user.setGender(UserInfo.MALE);
                } else {
                    user.setGender(UserInfo.FEMALE);
                }
            } else {
                user.setGender(UserInfo.UNKNOWN);
            }
            SdkLog.debug(" screenName = %s,name= %s,profileImgUrl = %s", screenName, name,
                    profileImgUrl);
            user.setSnsId(id);
            user.setNick(screenName);
            user.setName(name);
            user.setPortraitUrl(profileImgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Calls users/show with appKey as source plus the token and uid, then hands the result to
     * DeliverResultTask on mainHandler. getUserInfo calls this only while userInfo is null, so an
     * empty response or bad JSON ends in failure 16.
     */
    private void requestUserInfo(final Activity activity, final AuthListener listener) {
        final Context appContext = activity.getApplicationContext();
        Callback callback = new Callback() {
            public final void onResult(Object obj) {
                // Only String results are handled; any other result, including null, means the
                // listener is never told.
                if (obj != null && obj instanceof String) {
                    String response = (String) obj;
                    SdkLog.debug(" response = %s", response);
                    if (!TextUtils.isEmpty(response)) {
                        userInfo = parseUserInfo(response);
                    }
                    mainHandler.post(new DeliverResultTask(SinaShareController.this, listener));
                }
            }
        };
        HttpRequest request = new HttpRequest();
        // Without a non-empty appKey and a token, nothing is sent and the listener is never called.
        if (!TextUtils.isEmpty(appKey) && tokenInfo != null) {
            RequestParams params = new RequestParams();
            params.put("source", appKey);
            params.put("access_token", tokenInfo.getAccessToken());
            params.put("uid", tokenInfo.getUid());
            tokenInfo.getAccessToken();
            request.execute(appContext, "https://api.weibo.com/2/users/show.json", "GET", params, callback);
        }
    }

    protected final void postStatus(String description, String url, final AuthListener listener,
            Oauth2AccessToken oauth2token) {
        StatusesAPI statusesAPI = new StatusesAPI(oauth2token);
        // The url picks the API: a local file is uploaded as an image, an http URL goes through
        // uploadUrlText, and anything else posts text only.
        if (isLocalFile(url)) {
            statusesAPI.upload(description, url, null, null, requestListener);
        } else if (isHttpUrl(url)) {
            statusesAPI.uploadUrlText(description, url, null, null, requestListener);
        } else {
            statusesAPI.update(description, null, null, requestListener);
        }
        callback = listener;
    }

    /**
     * Sends the revoke request only when appKey and a token exist, and its reply is only logged by
     * RevokeCallback. The cached token and profile are dropped either way, but the TokenManager
     * copy stays. The return value says whether a request was sent, not whether it succeeded.
     */
    public boolean revokeAuth() {
        Context appContext = model.getContext();
        boolean revokeStarted = false;
        HttpRequest request = new HttpRequest();
        if (!TextUtils.isEmpty(appKey) && tokenInfo != null) {
            RequestParams params = new RequestParams();
            params.put("access_token", tokenInfo.getAccessToken());
            tokenInfo.getAccessToken();
            request.execute(appContext, "https://api.weibo.com/oauth2/revokeoauth2", "GET", params,
                    new RevokeCallback(this));
            revokeStarted = true;
        }
        if (revokeStarted) {
            SdkLog.info("SinaSdkController", " Sina reset isRevoke = %s", revokeStarted);
        }
        tokenInfo = null;
        userInfo = null;
        return revokeStarted;
    }

    /**
     * Folds a missing token object and an empty token into null, so callers test one value.
     */
    private String getAccessToken() {
        String token = null;
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getAccessToken())) {
            token = tokenInfo.getAccessToken();
        }

        return token;
    }

    /**
     * Returns null unless both access token and expiresIn are non-empty; share treats null as not
     * authorized.
     */
    private Oauth2AccessToken buildOauth2Token() {
        Oauth2AccessToken oauth2token = null;
        String token = getAccessToken();
        String expiresIn = null;
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getExpiresIn())) {
            expiresIn = tokenInfo.getExpiresIn();
        }
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresIn)) {
            SdkLog.info("expiresIn = %s ", expiresIn);
            oauth2token = new Oauth2AccessToken(token, expiresIn);
        }
        return oauth2token;
    }

    /**
     * Non-JSON input returns null, which onError reports as 6; JSON without error_code yields
     * errorCode 0 and an empty message.
     */
    private static ErrorInfo parseError(String errorJson) {
        ErrorInfo info;
        try {
            JSONObject errJson = new JSONObject(errorJson);
            int errCode = errJson.optInt("error_code");
            String errMessage = errJson.optString("error");
            info = new ErrorInfo();
            info.errorCode = errCode;
            info.errorMessage = errMessage;
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Hook for authorization; the subclass overrides it so its own authorize runs.
     */
    protected void startAuth(Activity activity, AuthListener callback) {
        authorize(activity, callback);
    }

    /**
     * 配置检查
     */
    private boolean checkConfig(AuthListener callback) {
        boolean isValid = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)
                && !TextUtils.isEmpty(redirectUrl);
        // Failure 28 is reported only when a listener is given; the constructor passes null to
        // check silently.
        if (!isValid) {
            if (callback != null) {
                callback.onFail(28);
            }
        }
        return isValid;
    }

    /**
     * True only when the result key holds the text "true"; a missing key makes getString throw,
     * which is caught and gives false, as does malformed JSON.
     */
    static boolean parseRevokeResult(String jsonText) {
        boolean isSucc = false;
        try {
            JSONObject jo = new JSONObject(jsonText);
            final String resultName = "result";
            String resultCode = jo.getString(resultName);
            SdkLog.info(" result = %s", resultCode);
            if (!TextUtils.isEmpty(resultCode) && resultCode.equals("true")) {
                isSucc = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSucc;
    }
}
