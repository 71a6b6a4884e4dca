/*
 * Stand-in for the Tencent Weibo SDK (obfuscated names as the share code calls them), which no registry serves.
 * The token of a passed sign-in: a = access token, b = expires in (seconds), c = refresh token,
 * d = open id, e = omas token, f = omas key.
 */
package com.tencent.weibo.android.component.sso;

public class c {

    public String a;

    public long b;

    public String c;

    public String d;

    public String e;

    public String f;
}
