/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The API calls made through b (user info) and c (posts), kept where a test can see them. The Tencent
 * Weibo server can't be reached from here, so every call is answered as not done (neither expired nor successful).
 */
package com.tencent.weibo.android.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Requests {

    /** One call: what it asked for, its text and picture (null where none), and the token it acted with. */
    public static final class Call {
        public final String kind;
        public final String text;
        public final String picture;
        public final String accessToken;

        Call(String kind, String text, String picture, String accessToken) {
            this.kind = kind;
            this.text = text;
            this.picture = picture;
            this.accessToken = accessToken;
        }
    }

    private static final List<Call> CALLS = new CopyOnWriteArrayList<Call>();

    private Requests() {
    }

    public static List<Call> calls() {
        return new ArrayList<Call>(CALLS);
    }

    static void answer(String kind, String text, String picture, com.tencent.weibo.android.b.a_2 account,
            com.tencent.weibo.android.c.a_2 callback) {
        CALLS.add(new Call(kind, text, picture, account == null ? null : account.getAccessToken()));
        if (callback != null) {
            callback.onResult(new com.tencent.weibo.android.b.c(false, "the Tencent Weibo server can't be reached", false));
        }
    }
}
