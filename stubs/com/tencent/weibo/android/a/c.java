/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The post API: text, text with a local picture (a with five arguments), text with a picture URL (b).
 * See Requests for the answer.
 */
package com.tencent.weibo.android.a;

import android.content.Context;

public class c {

    private final com.tencent.weibo.android.b.a_2 account;

    public c(com.tencent.weibo.android.b.a_2 account) {
        this.account = account;
    }

    public void a(Context context, String text, String format, com.tencent.weibo.android.c.a_2 callback) {
        Requests.answer("post", text, null, account, callback);
    }

    public void a(Context context, String text, String format, String picturePath,
            com.tencent.weibo.android.c.a_2 callback) {
        Requests.answer("post with picture", text, picturePath, account, callback);
    }

    public void b(Context context, String text, String format, String pictureUrl,
            com.tencent.weibo.android.c.a_2 callback) {
        Requests.answer("post with picture url", text, pictureUrl, account, callback);
    }
}
