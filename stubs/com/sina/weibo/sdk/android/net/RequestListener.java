/*
 * Stand-in for the Weibo SDK, which no registry serves.
 * The answer of an open API request.
 */
package com.sina.weibo.sdk.android.net;

import com.sina.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
