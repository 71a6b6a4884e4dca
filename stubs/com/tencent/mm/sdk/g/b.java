/*
 * Stand-in for the WeChat open SDK (obfuscated names as the share code calls them), which no registry serves.
 * The handler (IWXAPIEventHandler) that handleIntent passes WeChat's requests and answers to.
 */
package com.tencent.mm.sdk.g;

public interface b {

    void onReq(com.tencent.mm.sdk.d.a_2 req);

    void onResp(com.tencent.mm.sdk.d.b resp);
}
