/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The sign-in answer (SendAuth.Resp): e = code, f = state, g = url.
 */
package com.tencent.mm.sdk.modelmsg.c;

public class b extends com.tencent.mm.sdk.d.b {

    public String e;

    public String f;

    public String g;
}
