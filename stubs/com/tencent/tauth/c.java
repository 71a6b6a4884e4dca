/*
 * Stand-in for the Tencent QQ / QZone open SDK (obfuscated names as the share code calls them), which no registry
 * serves.
 * The Tencent object: c.a(appId, context) makes it; b() tells whether a session is open, a() closes it,
 * a(activity, scope, listener) signs in and a(activity, bundle, listener) shares to QZone. A sign-in or share
 * request is taken as the SDK takes it and kept where a test can see it (requests); no success is made up: the
 * answer is that the user cancelled, so no session is ever open.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class c {

    /** One request: the app id, the sign-in scope (null for a share) and the share's parameters (null for a sign-in). */
    public static final class Request {
        public final String appId;
        public final String scope;
        public final Bundle share;

        Request(String appId, String scope, Bundle share) {
            this.appId = appId;
            this.scope = scope;
            this.share = share;
        }
    }

    private static final List<Request> REQUESTS = new CopyOnWriteArrayList<Request>();

    private final String appId;

    private c(String appId) {
        this.appId = appId;
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    public static List<Request> requests() {
        return new ArrayList<Request>(REQUESTS);
    }

    /** Is a session open. */
    public boolean b() {
        return false;
    }

    /** Closes the session. */
    public void a() {
    }

    /** Signs in with the given scope. */
    public void a(Activity activity, String scope, b listener) {
        REQUESTS.add(new Request(appId, scope, null));
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Shares to QZone. */
    public void a(Activity activity, Bundle params, b listener) {
        REQUESTS.add(new Request(appId, null, new Bundle(params)));
        if (listener != null) {
            listener.onCancel();
        }
    }
}
