/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The message request (SendMessageToWX.Req): a = transaction, c = the message, d = scene (0 chat, 1 moments).
 */
package com.tencent.mm.sdk.modelmsg.d;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class a_2 extends com.tencent.mm.sdk.d.a_2 {

    public WXMediaMessage c;

    public int d;

    @Override
    public int getType() {
        return 2;
    }
}
