/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The older QZone SDK's open id look-up for an access token: b_2.a(token, callback). The request is
 * taken and kept where a test can see it (requests); no success is made up: the answer is that the user cancelled.
 */
package com.tencent.zone.tauth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class b_2 {

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

    private b_2() {
    }

    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    public static void a(String accessToken, com.tencent.zone.tauth.b.c callback) {
        REQUESTS.add(accessToken);
        if (callback != null) {
            callback.onCancel(0);
        }
    }
}
