/*
 * Stand-in for the Hiido statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.hiido.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HiidoStats {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final HiidoStats INSTANCE = new HiidoStats();

    private UidProvider uidProvider;

    public static HiidoStats instance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String appId, String from, UidProvider provider) {
        this.uidProvider = provider;
        recorded.add("init " + appId + " " + from);
    }

    public UidProvider getUidProvider() {
        return uidProvider;
    }

    public void reportEvent(long uid, String event) {
        recorded.add("event " + uid + " " + event);
    }

    public void reportValueEvent(long uid, String event, double value) {
        recorded.add("value " + uid + " " + event + " " + value);
    }

    public void reportLabelEvent(long uid, String event, String label) {
        recorded.add("label " + uid + " " + event + " " + label);
    }
}
