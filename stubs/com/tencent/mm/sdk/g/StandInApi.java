/*
 * Stand-in for the WeChat open SDK, which no registry serves: the API object that g.d hands out. WeChat counts as
 * installed when the device has the package com.tencent.mm; its supported API level is what that package declares
 * in its meta-data. A request is taken as the SDK takes it and kept where a test can see it (sentRequests). No
 * success is made up: the answer, which WeChat gives by starting the app's <package>.wxapi.WXEntryActivity, is that
 * the user cancelled; handleIntent reads it from that intent and passes it to the handler.
 */
package com.tencent.mm.sdk.g;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInApi implements a_2 {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String SDK_VERSION_META_DATA = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
    /** error code of an answer in which the user cancelled */
    public static final int ERR_USER_CANCEL = -2;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static final List<com.tencent.mm.sdk.d.a_2> SENT = new CopyOnWriteArrayList<com.tencent.mm.sdk.d.a_2>();

    private final Context context;

    StandInApi(Context context, String appId) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The requests handed to WeChat so far, oldest first. */
    public static List<com.tencent.mm.sdk.d.a_2> sentRequests() {
        return new ArrayList<com.tencent.mm.sdk.d.a_2>(SENT);
    }

    public static void clearSentRequests() {
        SENT.clear();
    }

    /** Registering succeeds where WeChat is installed; this stand-in keeps nothing for it. */
    @Override
    public boolean registerApp(String id) {
        return isWXAppInstalled();
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean sendReq(com.tencent.mm.sdk.d.a_2 req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        SENT.add(req);
        Intent answer = new Intent();
        answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        answer.putExtra(EXTRA_TRANSACTION, req.a);
        if (req instanceof com.tencent.mm.sdk.modelmsg.c.a_2) {
            answer.putExtra(EXTRA_STATE, ((com.tencent.mm.sdk.modelmsg.c.a_2) req).d);
        }
        try {
            context.startActivity(answer);
        } catch (ActivityNotFoundException e) {
            // no entry activity: WeChat cannot answer
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, b handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        com.tencent.mm.sdk.d.b resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            com.tencent.mm.sdk.modelmsg.c.b authResp = new com.tencent.mm.sdk.modelmsg.c.b();
            authResp.f = intent.getStringExtra(EXTRA_STATE);
            resp = authResp;
        } else {
            resp = new com.tencent.mm.sdk.d.b();
        }
        resp.a = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        resp.c = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return installedWeChat() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = installedWeChat();
        if (info == null || info.applicationInfo == null || info.applicationInfo.metaData == null) {
            return 0;
        }
        return info.applicationInfo.metaData.getInt(SDK_VERSION_META_DATA, 0);
    }

    private PackageInfo installedWeChat() {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
