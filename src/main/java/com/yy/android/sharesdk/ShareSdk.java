/*
 * Enum singleton facade that apps call to authorize, fetch user info, log out and share through
 * platform controllers. Its constructor builds one ShareSdkModel, which owns the controllers keyed
 * by sdkId. init must hand that model a Context before any controller needs stored tokens. Each
 * public call looks up the controller by id and forwards to it, first checking the Activity with
 * ActivityUtils where one is passed. The handle methods route platform callbacks to the controller
 * under id 5 or 7 and do nothing when that id holds a controller of another class.
 */
package com.yy.android.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.a.Credentials;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.log.SdkLog;
import com.yy.android.sharesdk.sina.SinaSsoShareController;
import com.yy.android.sharesdk.weixin.WeixinController;

/**
 * 第三方分享SDK
 */
public enum ShareSdk {
    INSTANCE;

    private ShareSdkModel model;

    // 初始化
    private ShareSdk() {
        SdkLog.info("ShareSdk", " ShareSdk structure ");
        model = new ShareSdkModel();
    }

    public final void init(Context context) {
        model.setContext(context);
    }

    /**
     * Unregistered ids are ignored without error. A null secret or redirect URL is stored as an
     * empty string, while a null appKey or credentials object is stored as is.
     */
    public final void setShareData(int sdkId, String appKey, String appSecret, String redirectUrl, Credentials credentials) {
        AbsSdkController sdkController = model.findController(sdkId);
        if (sdkController != null) {
            if (appSecret == null) {
                appSecret = "";
            }
            if (redirectUrl == null) {
                redirectUrl = "";
            }
            sdkController.setData(appKey, appSecret, redirectUrl, credentials);
        }
    }

    public final void authorize(int sdkId, Activity activity, AuthListener authListener) {
        // An Activity that fails ActivityUtils.isAvailable reports fail code 27, and nothing is
        // forwarded.
        if (!ActivityUtils.isAvailable(activity)) {
            if (authListener != null) {
                authListener.onFail(27);
            }
        } else {
            AbsSdkController sdkController = model.findController(sdkId);
            sdkController.authorize(activity, authListener);
        }
    }

    public final void getUserInfo(int sdkId, Activity activity, AuthListener authListener) {
        if (!ActivityUtils.isAvailable(activity)) {
            if (authListener != null) {
                authListener.onFail(27);
            }
        } else {
            AbsSdkController sdkController = model.findController(sdkId);
            sdkController.getUserInfo(activity, authListener);
        }
    }

    /**
     * No Activity check here; logout goes straight to the controller.
     */
    public final void logout(int sdkId, AuthListener authListener) {
        AbsSdkController sdkController = model.findController(sdkId);
        sdkController.logout(authListener);
    }

    public final void share(Activity activity, ShareInfo shareInfo, AuthListener shareListener) {
        // The checks run in order, so a null ShareInfo reports 24 before the Activity is checked
        // for 27.
        if (shareInfo == null) {
            if (shareListener != null) {
                shareListener.onFail(24);
            }
        } else if (!ActivityUtils.isAvailable(activity)) {
            if (shareListener != null) {
                shareListener.onFail(27);
            }
        } else {
            // The target controller comes from shareInfo.type, so the ShareInfo selects its own
            // platform.
            AbsSdkController sdkController = model.findController(shareInfo.type);
            sdkController.share(activity, shareInfo, shareListener);
        }
    }

    public final AbsSdkController getController(int sdkId) {
        return model.findController(sdkId);
    }

    /**
     * Weixin intents go to the controller registered under 5, together with the caller's event
     * handler.
     */
    public final void handleWeixinIntent(Intent intent, com.tencent.mm.sdk.g.b eventHandler) {
        AbsSdkController controller = getController(5);
        if (controller instanceof WeixinController) {
            ((WeixinController) controller).handleIntent(intent, eventHandler);
        }
    }

    public final void handleWeiboIntent(Intent intent, IWeiboHandler.Response response) {
        AbsSdkController controller = getController(7);
        if (controller instanceof SinaSsoShareController) {
            ((SinaSsoShareController) controller).setResponseHandler(intent, response);
        }
    }

    public final void handleWeixinResponse(com.tencent.mm.sdk.d.b baseResp) {
        AbsSdkController controller = getController(5);
        if (controller instanceof WeixinController) {
            ((WeixinController) controller).handleResponse(baseResp);
        }
    }

    /**
     * Activity results go only to the SSO Weibo controller under id 7.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AbsSdkController controller = getController(7);
        if (controller instanceof SinaSsoShareController) {
            ((SinaSsoShareController) controller).onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void handleWeiboResponse(BaseResponse baseResponse) {
        AbsSdkController sdkController = getController(7);
        if (sdkController instanceof SinaSsoShareController) {
            ((SinaSsoShareController) sdkController).onShareResponse(baseResponse);
        }
    }

}
