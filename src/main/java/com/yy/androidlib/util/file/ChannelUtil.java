package com.yy.androidlib.util.file;

/** Compares a distribution channel name (as read from the package) with an expected one. */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /** Null-safe, case-insensitive, ignoring surrounding blanks. */
    public static boolean matches(String channel, String expected) {
        if (channel == null || expected == null) {
            return false;
        }
        return channel.trim().equalsIgnoreCase(expected.trim());
    }
}
