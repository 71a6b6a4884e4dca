/*
 * Stand-in for the YY focus statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.stat.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatReporter {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final StatReporter INSTANCE = new StatReporter();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public static void reportEvent(long time, String event, double value, String label) {
        recorded.add(time + " " + event + " " + value + " " + label);
    }
}
