/*
 * Stand-in for the Hiido (obfuscated, used by the socket SDK) statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.b.c.a;

import android.content.Context;

import com.yy.b.a.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    /** Adds the device's common fields to a report's content; the stand-in only records it. */
    public static void a(Context context, d content) {
        recorded.add(content.a());
    }
}
