/*
 * Static helpers for the data layer. They read typed column values from a cursor by column name
 * and sort Java field types into storage categories. They also store Serializable objects as text:
 * encodeSerializable writes Java serialization bytes as Base64, and decodeSerializable reverses
 * that through Base64 decoding and an object input stream.
 */
package com.duowan.mobile.db.utils;

import android.database.Cursor;
import android.util.Base64;

import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.utils.Assertions;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.TypeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;

public class DaoHelper {

    static public String simpleNameOf(Class<?> cls) {
        return cls.getSimpleName();
    }

    static public String columnName(Field field) {
        return field.getName();
    }

    public static int getInt(String field, Cursor cursor) {
        // The column index is looked up by name on every call, and the cursor must already be
        // positioned on a row.
        return cursor.getInt(cursor.getColumnIndex(field));
    }

    public static long getLong(String field, Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(field));
    }

    public static boolean getBoolean(String field, Cursor cursor) {
        // Any nonzero stored integer reads as true; for example, 2 gives true and only 0 gives
        // false.
        return cursor.getInt(cursor.getColumnIndex(field)) == 0 ? false : true;
    }

    public static String getString(String field, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(field));
    }

    public static float getFloat(String field, Cursor cursor) {
        return cursor.getFloat(cursor.getColumnIndex(field));
    }

    public static double getDouble(String field, Cursor cursor) {
        return cursor.getDouble(cursor.getColumnIndex(field));
    }

    /**
     * 字段类型：1 数值或字符串，3 布尔，2 对象，0 不支持
     */
    public static int typeOf(Class<?> cls) {
        // Checks run in a fixed order. Integer.class or String.class gives 1, and boolean.class
        // gives 3. Any other class gives 2 if TypeUtils.isObjectType accepts it, otherwise 0.
        boolean is = false;
        if (cls.equals(byte.class) || cls.equals(Byte.class)
                || cls.equals(short.class) || cls.equals(Short.class)
                || cls.equals(char.class) || cls.equals(Character.class)
                || cls.equals(int.class) || cls.equals(Integer.class)
                || cls.equals(long.class) || cls.equals(Long.class)
                || cls.equals(float.class) || cls.equals(Float.class)
                || cls.equals(double.class) || cls.equals(Double.class)
                || cls.equals(String.class)) {
            is = true;
        }

        if (is) {
            return 1;
        }

        is = false;
        if (cls.equals(boolean.class) || cls.equals(Boolean.class)) {
            is = true;
        }
        if (is) {
            return 3;
        }

        if (TypeUtils.isObjectType(cls)) {
            return 2;
        }
        return 0;
    }

    public static String encodeSerializable(Serializable obj) throws IOException {
        Assertions.assertNotNull(obj);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        // Base64.DEFAULT is the same flag decodeSerializable passes to Base64.decode, so the two
        // methods match.
        String base64EncodedString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        Logger.debug("DaoHelper", "wmz encoded Serializable string is %s.", base64EncodedString);
        return base64EncodedString;
    }

    public static Object decodeSerializable(String encodeStr) {
        if (encodeStr == null) {
            Logger.debug("DaoHelper", "wmz encodeStr is null.");
            return null;
        }
        int length = encodeStr.length();
        CrashGuard.getInstance();
        // An empty string is only logged, and only when CrashGuard is enabled; decoding still goes
        // ahead.
        if (CrashGuard.isEnabled() && length == 0) {
            Logger.error(AssertionError.class, "assert failed : length is 0");
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch, so it reaches the caller.
        byte[] original = Base64.decode(encodeStr, Base64.DEFAULT);
        return deserialize(original);
    }

    private static Object deserialize(byte[] b) {
        // Null or empty input returns null without opening a stream.
        if (b == null || b.length == 0) {
            return null;
        }
        Assertions.assertNotNull(b);
        Object obj = null;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            obj = objectInputStream.readObject();
        } catch (StreamCorruptedException e) {
            Logger.error(DaoHelper.class, "wmz StreamCorruptedException source length: %d, %s, %s.", b.length, new String(b), Base64.encode(b, Base64.DEFAULT));
            Logger.logException(DaoHelper.class, e);
        } catch (Exception e) {
            Logger.error(DaoHelper.class, "Exception when decodeSerializable %s, bytes len %d", e, b.length);
        }
        return obj;
    }
}
