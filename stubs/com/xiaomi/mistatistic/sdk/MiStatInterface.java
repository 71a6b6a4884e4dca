/*
 * Stand-in: the Xiaomi statistics SDK (not served by any registry). Nothing is sent anywhere: page views and counted
 * events are only tallied in memory, where a test can read them.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MiStatInterface {

    private static final Map<String, Integer> counts = new HashMap<String, Integer>();
    private static String currentPage;

    public static synchronized void recordPageStart(Context context, String pageName) {
        currentPage = pageName;
        increment("page/" + pageName);
    }

    public static synchronized void recordPageEnd() {
        currentPage = null;
    }

    public static synchronized void recordCountEvent(String category, String key) {
        increment(category + "/" + key);
    }

    /** How often an event ("category/key", or "page/<name>" for a page view) was recorded. */
    public static synchronized int countOf(String event) {
        Integer n = counts.get(event);
        return n == null ? 0 : n;
    }

    /** The page between recordPageStart and recordPageEnd, or null. */
    public static synchronized String currentPage() {
        return currentPage;
    }

    private static void increment(String event) {
        Integer n = counts.get(event);
        counts.put(event, n == null ? 1 : n + 1);
    }
}
