/*
 * A static pair where decode reverses encode, so bytes round-trip through text.
 */
package com.yy.android.independentlogin.util;

import android.util.Base64;

/**
 * 字节与文本互转 (Base64, 不换行)
 */
public final class ByteCodec
{
    public static String encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text)
    {
        // Bad Base64 input makes Android's decoder throw IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
