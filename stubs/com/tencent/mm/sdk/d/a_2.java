/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The base of every request to WeChat (BaseReq): a = transaction.
 */
package com.tencent.mm.sdk.d;

public abstract class a_2 {

    /** transaction, handed back in the answer */
    public String a;

    /** kind of request, as WeChat tells requests apart: 1 sign-in, 2 message */
    public abstract int getType();
}
