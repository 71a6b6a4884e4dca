package com.yy.update.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update SDK's own preferences (unique id, the pending install record).
 */
public final class PrefStore {

    private static final String PREF_NAME = "com.yy.update.pref";

    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key was never stored.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
