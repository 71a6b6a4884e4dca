/*
 * Declares one native method that maps a byte array to another byte array.
 */
package com.duowan.mobile.connection;

public final class GenKey {

    public native static byte[] generateKey(byte[] key);
}
