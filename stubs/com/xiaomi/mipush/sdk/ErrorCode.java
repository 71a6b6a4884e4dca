/*
 * Stand-in: result codes of the Xiaomi push SDK (not served by any registry). Only the success code that the app's
 * MiPushMessageReceiver compares against.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
}
