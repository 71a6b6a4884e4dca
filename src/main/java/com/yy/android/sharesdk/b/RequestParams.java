/*
 * An ordered map of string parameters: a key list keeps first-insertion order while a Bundle holds
 * the values, so HttpRequest emits pairs in the order they were put. Calling put on an existing
 * key replaces its value without moving the key. getValue returns null for unknown keys.
 */
package com.yy.android.sharesdk.b;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class RequestParams {

    private Bundle bundle = new Bundle();

    private List<String> keys = new ArrayList<String>();

    public final List<String> getKeys() {
        return keys;
    }

    public void put(String key, String value) {
        if (keys.contains(key)) {
            bundle.putString(key, value);
        }
        else {
            keys.add(key);
            bundle.putString(key, value);

        }
    }

    /**
     * Formats each pair in key order, so putting a=1 and then b=null gives [a=1][b=null].
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (String key : this.keys) {
            stringBuilder.append("[");
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(this.bundle.getString(key));
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    public String getValue(String key) {
        return this.bundle.getString(key);
    }
}
