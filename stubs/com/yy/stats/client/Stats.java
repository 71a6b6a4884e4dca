/*
 * Stand-in for the YY client statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.stats.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Stats {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final Stats INSTANCE = new Stats();

    public static Stats instance() {
        return INSTANCE;
    }

    public void log(long uid, String event, double value, String label) {
        recorded.add(uid + " " + event + " " + value + " " + label);
    }
}
