/*
 * Stand-in for the com.dw.android anti-hijack packet helper (a native SDK, not served by any registry). A
 * plain stand-in that lets the code run: each call is recorded in "recorded"; it writes nothing into the
 * output buffer and returns 0 bytes, so no made-up packet is sent.
 */
package com.dw.android.itna;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DwItna {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static int exec(Context context, int maxVersion, byte[] request, byte[] out) {
        recorded.add("exec " + maxVersion + " " + (request == null ? 0 : request.length));
        return 0;
    }
}
