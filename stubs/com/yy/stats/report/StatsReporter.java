/*
 * Stand-in for the YY event statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.stats.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatsReporter {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final StatsReporter INSTANCE = new StatsReporter();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void reportEvent(long uid, String event, String label) {
        recorded.add(uid + " " + event + " " + label);
    }
}
