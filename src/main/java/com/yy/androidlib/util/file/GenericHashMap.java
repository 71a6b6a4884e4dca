/*
 * A final HashMap subclass that adds no members or behavior.
 */
package com.yy.androidlib.util.file;

import java.util.HashMap;

public final class GenericHashMap<K, V> extends HashMap<K, V> {
}
