/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The API factory (WXAPIFactory).
 */
package com.tencent.mm.sdk.g;

import android.content.Context;

public final class d {

    private d() {
    }

    public static a_2 a(Context context, String appId) {
        return new StandInApi(context, appId);
    }
}
