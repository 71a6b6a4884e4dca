/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The sign-in request (SendAuth.Req): c = scope, d = state.
 */
package com.tencent.mm.sdk.modelmsg.c;

public class a_2 extends com.tencent.mm.sdk.d.a_2 {

    public String c;

    public String d;

    @Override
    public int getType() {
        return 1;
    }
}
