/*
 * Stand-in for the Hiido (obfuscated, used by the socket SDK) statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.b.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public void a(String event, String label, long value, String detail) {
        recorded.add(event + " " + label + " " + value + " " + detail);
    }

    public void a(String event, String label, String code, String reason, String detail) {
        recorded.add(event + " " + label + " " + code + " " + reason + " " + detail);
    }

    public void b(long uid, String event, String content) {
        recorded.add(uid + " " + event + " " + content);
    }
}
