/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * Sign-in through the installed Tencent Weibo app (AuthHelper): a(context, appId, secret, callback)
 * registers, a(context, "") starts, a(context) clears. Without the app (package com.tencent.WBlog) the callback
 * hears onWeiBoNotInstalled; with it, the request is kept where a test can see it (requests) and, since no success
 * is made up, the answer is a failed sign-in: the user cancelled.
 */
package com.tencent.weibo.android.component.sso;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {

    public static final String WEIBO_PACKAGE = "com.tencent.WBlog";

    private static final List<Long> REQUESTS = new CopyOnWriteArrayList<Long>();
    private static long appId;
    private static b callback;

    private a_2() {
    }

    public static List<Long> requests() {
        return new ArrayList<Long>(REQUESTS);
    }

    public static void a(Context context, long id, String secret, b cb) {
        appId = id;
        callback = cb;
    }

    public static boolean a(Context context, String extra) {
        b cb = callback;
        if (cb == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            cb.onWeiBoNotInstalled();
            return false;
        }
        REQUESTS.add(appId);
        cb.onAuthFail(-1, "cancelled by the user");
        return true;
    }

    public static void a(Context context) {
        callback = null;
    }
}
