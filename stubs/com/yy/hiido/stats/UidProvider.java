/*
 * Stand-in for the Hiido statistics SDK, which is not served by any registry. A plain stand-in that
 * lets the code run: each call is recorded in the static list "recorded" (one line per call, for
 * tests to read) and nothing else happens; nothing is sent anywhere.
 */
package com.yy.hiido.stats;

/** Gives the statistics SDK the current user id. */
public interface UidProvider {
    long getCurrentUid();
}
