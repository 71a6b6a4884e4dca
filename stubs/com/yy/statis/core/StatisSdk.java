/*
 * Stand-in for the UDB statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.statis.core;

import com.yy.statis.api.StatisApi;

public final class StatisSdk {
    private static StatisApi api;

    public static synchronized void init() {
        if (api == null) {
            api = new StatisApi();
        }
    }

    public static synchronized StatisApi getStatisApi() {
        return api;
    }
}
