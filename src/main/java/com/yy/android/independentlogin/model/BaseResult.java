package com.yy.android.independentlogin.model;

/**
 * response
 *
 */
public class BaseResult {
    private String accessKey;
    private String sessionId;

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(final String id) {
        sessionId = id;
    }

    public final String getAccessKey() {
        return accessKey;
    }

    public final void setAccessKey(final String key) {
        this.accessKey = key;
    }


}
