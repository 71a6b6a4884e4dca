package com.yy.android.sharesdk.c;

/**
 * result of an http request
 */
public interface Callback {

    /**
     * @param result the response body
     */
    void onResult(Object result);
}
