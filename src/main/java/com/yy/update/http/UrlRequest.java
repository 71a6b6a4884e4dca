/*
 * Concrete retrying request for one URL or a list of backup URLs, adding nothing beyond
 * RetryableRequest.
 */
package com.yy.update.http;

import com.yy.update.http.HttpExecutor.ResponseCallback;

public class UrlRequest extends RetryableRequest {

    public UrlRequest(String url, ResponseCallback callback, RetryExecutor executor) {
        super(url, callback, executor);
    }

    public UrlRequest(String[] backupUrls, ResponseCallback callback, RetryExecutor executor) {
        super(backupUrls, callback, executor);
    }

}
