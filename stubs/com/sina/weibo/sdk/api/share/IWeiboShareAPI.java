/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The share API of the newer SDK: is the Weibo app installed, which API level it supports.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    int getWeiboAppSupportAPI();

    boolean isWeiboAppSupportAPI();
}
