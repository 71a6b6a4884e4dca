package com.melvirex.duowan.mobile.c;

/**
 * Receives an event as an int code plus optional arguments, possibly on a pool thread.
 */
public interface EventCallback {
    void callback(int what, Object... params);
}
