/*
 * Wraps one private SharedPreferences file so callers read and write by enum constant. Every
 * method converts the key with name(), so two enum types with a constant of the same name share
 * one entry. Each write commits before returning.
 */
package com.duowan.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file whose keys are enum constants (stored under the constant's
 * name).
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(Enum<?> key, String def) {
        return prefs.getString(key.name(), def);
    }

    public void putString(Enum<?> key, String value) {
        // commit blocks until the value is written.
        prefs.edit().putString(key.name(), value).commit();
    }

    public String get(Enum<?> key, String def) {
        return getString(key, def);
    }

    public int get(Enum<?> key, int def) {
        return prefs.getInt(key.name(), def);
    }

    public boolean getBoolean(Enum<?> key) {
        // A missing key reads as false.
        return prefs.getBoolean(key.name(), false);
    }

    public void put(Enum<?> key, String value) {
        putString(key, value);
    }

    public void put(Enum<?> key, int value) {
        prefs.edit().putInt(key.name(), value).commit();
    }

    public void put(Enum<?> key, boolean value) {
        prefs.edit().putBoolean(key.name(), value).commit();
    }

    public void remove(Enum<?> key) {
        // Removing a missing key changes nothing.
        prefs.edit().remove(key.name()).commit();
    }
}
