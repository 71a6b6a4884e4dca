/*
 * Stand-in for the YY statistics (api) statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.statistics.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatisticsReporter {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    public void reportEvent(long uid, String event, String label) {
        recorded.add(uid + " " + event + " " + label);
    }
}
