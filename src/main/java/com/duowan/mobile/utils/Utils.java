package com.duowan.mobile.utils;

/**
 * The app's name for ListUtils' string check.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isEmpty(String s) {
        return ListUtils.isEmpty(s);
    }
}
