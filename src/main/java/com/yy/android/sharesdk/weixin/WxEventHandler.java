package com.yy.android.sharesdk.weixin;

/**
 * Adds no members of its own, and ShareBaseActivity implements it.
 */
public interface WxEventHandler extends com.tencent.mm.sdk.g.b {

}
