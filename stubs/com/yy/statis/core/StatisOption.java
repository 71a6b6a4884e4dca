/*
 * Stand-in for the UDB statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.statis.core;

/** The settings the statistics api is started with. */
public final class StatisOption {
    public String appKey;
    public String appId;
    public String from;
    public String ver;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
