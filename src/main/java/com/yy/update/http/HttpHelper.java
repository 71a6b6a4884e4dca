/*
 * Sends one URL through the shared HttpExecutor, with its retries.
 */
package com.yy.update.http;

public final class HttpHelper {

    public static void requestUrl(String url, HttpExecutor.ResponseCallback callback) {
        HttpExecutor.getInstance().executeUrl(url, callback);
    }
}
