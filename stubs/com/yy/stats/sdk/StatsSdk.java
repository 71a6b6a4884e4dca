/*
 * Stand-in for the YY page statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.stats.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatsSdk {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final StatsSdk INSTANCE = new StatsSdk();

    public enum ReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static StatsSdk getInstance() {
        return INSTANCE;
    }

    public void onPageResume(String page) {
        recorded.add("resume " + page);
    }

    public void onPagePause(String page, ReportOption option) {
        recorded.add("pause " + page + " " + option);
    }
}
