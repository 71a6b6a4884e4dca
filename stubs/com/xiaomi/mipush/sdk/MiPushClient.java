/*
 * Stand-in: the Xiaomi push client (not served by any registry). The command names the app's receiver compares
 * against, and setAlias, which only keeps the requested alias where a test can see it: there is no Xiaomi push server
 * here, so no command result ever comes back.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final List<String> aliasRequests = Collections.synchronizedList(new ArrayList<String>());

    public static void setAlias(Context context, String alias, String category) {
        aliasRequests.add(alias);
    }

    /** The aliases asked for so far, oldest first. */
    public static List<String> aliasRequests() {
        return new ArrayList<String>(aliasRequests);
    }
}
