/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The base of every answer from WeChat (BaseResp): a = error code (0 ok, -2 user cancelled, -4 denied),
 * c = the transaction of the request it answers.
 */
package com.tencent.mm.sdk.d;

public class b {

    public int a;

    public String c;
}
