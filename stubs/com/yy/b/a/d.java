/*
 * Stand-in for the Hiido (obfuscated, used by the socket SDK) statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.b.a;

import java.util.LinkedHashMap;
import java.util.Map;

/** Key/value content of one report; a() gives it as text. */
public final class d {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(String key, long value) {
        fields.put(key, String.valueOf(value));
    }

    public String a() {
        return fields.toString();
    }
}
