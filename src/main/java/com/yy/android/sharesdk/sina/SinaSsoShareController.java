/*
 * Uses single sign-on through the installed Weibo app when it is present and supports the API, and
 * falls back to the parent's web OAuth otherwise. The SSO token is stored the same way, so the
 * inherited getUserInfo, loadToken and share work unchanged and reach this authorize through the
 * overridden startAuth. The host activity must forward its activity result to onActivityResult for
 * SSO login to finish, and share replies to onShareResponse. logout and revokeAuth do nothing
 * here, so the cached and stored token remain.
 */
package com.yy.android.sharesdk.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenManager;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.log.SdkLog;

public final class SinaSsoShareController extends SinaShareController {

    private WeiboAuth.AuthInfo authInfo = null;
    /**
     * Recreated by each SSO authorize; onActivityResult forwards to the newest one.
     */
    private SsoHandler ssoHandler = null;
    private IWeiboShareAPI weiboApi;
    private IWeiboHandler.Response response;
    private Intent intent;
    /**
     * Set by share before the parent runs, so onShareResponse answers the latest share's listener.
     */
    private AuthListener shareListener;

    public SinaSsoShareController(TokenManager model) {
        // Passes 7 as the id; the parent constructor then checks config and silently loads a saved
        // token.
        super(model, 7);
    }

    @Override
    public final void authorize(final Activity activity, final AuthListener listener) {
        // No config check here, unlike the parent; only the fallback branch gets one through
        // super.authorize.
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, getAppKey());
        boolean isInstalled = weiboApi.isWeiboAppInstalled();
        weiboApi.getWeiboAppSupportAPI();
        // SSO needs both an installed Weibo app and API support; otherwise the web OAuth dialog is
        // used.
        if (isInstalled && weiboApi.isWeiboAppSupportAPI()) {
            String redirectURL = getRedirectUrl();
            String scope = "email," + "direct_messages_read," + "direct_messages_write,"
                    + "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
            authInfo = new WeiboAuth.AuthInfo(activity, getAppKey(), redirectURL, scope);

            WeiboAuth mWeiboAuth = new WeiboAuth(activity, authInfo);
            ssoHandler = new SsoHandler(activity, mWeiboAuth);
            // This listener fires only after the host activity passes its result to
            // onActivityResult.
            ssoHandler.authorize(new WeiboAuthListener() {

                @Override
                public final void onComplete(Bundle values) {
                    Log.e("devuser", " authorize onComplete ");
                    String token = values.getString("access_token");
                    String expiresIn = values.getString("expires_in");
                    String remindIn = values.getString("remind_in");
                    String uid = values.getString("uid");
                    long createAt = System.currentTimeMillis() / 1000;
                    SdkLog.info(" expires_in = %s , uid = %s,"
                            + "createAt = %s ,remindIn = %s", expiresIn, uid, createAt,
                            remindIn);
                    // Stored exactly as in the parent's web flow, so loadToken, share and
                    // getUserInfo treat SSO and web tokens alike.
                    tokenInfo = new SinaTokenInfo();
                    tokenInfo.setUid(uid);
                    tokenInfo.setExpiresIn(expiresIn);
                    tokenInfo.setAccessToken(token);
                    tokenInfo.setAuthTime(createAt);
                    tokenInfo.setRemindIn(remindIn);
                    if (model != null) {
                        model.saveToken(tokenInfo, getSdkId());
                    }
                    if (listener != null) {
                        listener.onCompleteSuc(tokenInfo, null, null);
                    }
                }

                @Override
                public final void onWeiboException(WeiboException arg0) {
                    Log.e("devuser", " authorize onWeiboException ");
                    if (listener != null) {
                        // SDK exceptions report 6, as in the web flow.
                        listener.onFail(6);
                    }
                }

                @Override
                public final void onCancel() {
                    Log.e("devuser", " authorize onCancel ");
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        } else {
            super.authorize(activity, listener);
        }
    }

    @Override
    public final void getUserInfo(Activity activity, AuthListener listener) {
        super.getUserInfo(activity, listener);
    }

    @Override
    public final void loadToken(AuthListener listener) {
        super.loadToken(listener);
    }

    @Override
    public final void share(Activity activity, ShareInfo shareInfo, AuthListener listener) {
        shareListener = listener;
        super.share(activity, shareInfo, listener);
    }

    /**
     * Does nothing and never calls the listener, so the cached and stored token remain.
     */
    @Override
    public final void logout(AuthListener listener) {
    }

    @Override
    protected final void startAuth(Activity activity, AuthListener callback) {
        // The parent's share and getUserInfo call this when no valid token exists, so they reach
        // the SSO authorize above.
        SdkLog.error("devuser", " V2 ");
        authorize(activity, callback);
    }

    @Override
    public final boolean revokeAuth() {
        return false;
    }

    /**
     * Does nothing until authorize has created ssoHandler.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public final void setResponseHandler(Intent intent, IWeiboHandler.Response response) {
        this.intent = intent;
        this.response = response;
    }

    /**
     * An OK response reports success with the current token. Cancel maps to 25, and failure or any
     * other code maps to 10. Nothing is reported while shareListener is null.
     */
    public final void onShareResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
        case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
            if (shareListener != null) {
                shareListener.onCompleteSuc(tokenInfo, null, null);
            }
            break;
        case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
            if (shareListener != null) {
                shareListener.onFail(25);
            }
            break;
        case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
            if (shareListener != null) {
                shareListener.onFail(10);
            }
            break;
        default:
            if (shareListener != null) {
                shareListener.onFail(10);
            }
            break;
        }
    }
}
