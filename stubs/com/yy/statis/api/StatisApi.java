/*
 * Stand-in for the UDB statistics statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.statis.api;

import android.content.Context;

import com.yy.statis.core.StatisOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatisApi {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public void init(Context context, StatisOption option) {
        recorded.add("init " + option.appId);
    }

    public void reportSuccess(long uid, String aid, String type, long time) {
        recorded.add("success " + uid + " " + aid + " " + type + " " + time);
    }

    public void reportFailure(long uid, String aid, String type, String failCode, String failDesc) {
        recorded.add("failure " + uid + " " + aid + " " + type + " " + failCode + " " + failDesc);
    }
}
