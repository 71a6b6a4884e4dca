/*
 * Stand-in: the Xiaomi push SDK's receiver base class (not served by any registry). There is no Xiaomi push service
 * here; whatever delivers a message broadcasts to the app's subclass an intent with the extras below, and onReceive
 * hands it on: with "command" as a command result (extras "command_arguments" string list, "result_code" long,
 * "reason"), otherwise as a message (extras "message_id", "title", "content", "notified" boolean).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1L),
                    intent.getStringExtra("reason")));
        } else {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("message_id"),
                    intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getBooleanExtra("notified", false)));
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
