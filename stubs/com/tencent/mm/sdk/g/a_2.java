/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The app-side API (IWXAPI): register the app, send a request to WeChat, read WeChat's answer from the intent
 * that WeChat starts the app's entry activity with.
 */
package com.tencent.mm.sdk.g;

import android.content.Intent;

public interface a_2 {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(com.tencent.mm.sdk.d.a_2 req);

    boolean handleIntent(Intent intent, b handler);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();
}
