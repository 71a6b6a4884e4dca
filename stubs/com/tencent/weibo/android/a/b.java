/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The user API: a(context, format, callback) reads the signed-in user's information. See Requests for
 * the answer.
 */
package com.tencent.weibo.android.a;

import android.content.Context;

public class b {

    private final com.tencent.weibo.android.b.a_2 account;

    public b(com.tencent.weibo.android.b.a_2 account) {
        this.account = account;
    }

    public void a(Context context, String format, com.tencent.weibo.android.c.a_2 callback) {
        Requests.answer("user info", null, null, account, callback);
    }
}
