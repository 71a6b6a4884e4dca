/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The answer of an API call; the result is a com.tencent.weibo.android.b.c.
 */
package com.tencent.weibo.android.c;

public interface a_2 {

    void onResult(Object result);
}
