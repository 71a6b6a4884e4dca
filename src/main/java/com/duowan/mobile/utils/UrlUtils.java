package com.duowan.mobile.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Upload address checks: a usable http(s) URL, and fallback addresses in random order.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static boolean isValid(String url) {
        if (ListUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7) || (lower.startsWith("https://") && lower.length() > 8);
    }

    /**
     * The addresses as a new list in random order.
     */
    public static List<String> toList(Collection<String> urls) {
        List<String> ret = new ArrayList<String>();
        if (urls != null) {
            ret.addAll(urls);
        }
        Collections.shuffle(ret);
        return ret;
    }
}
