/*
 * Stand-in for the YY statistics (core) statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.statistics.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of one report, in the order put. */
public final class StatisticsContent {
    public final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, long value) {
        fields.put(key, String.valueOf(value));
    }
}
