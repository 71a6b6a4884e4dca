package com.duowan.mobile.utils;

import java.io.Serializable;

/**
 * Field type checks for the DB helpers: which classes are stored as serialized objects.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * True for a class that is neither a primitive, a boxed primitive nor a String, and that can
     * be serialized.
     */
    public static boolean isObjectType(Class<?> cls) {
        if (cls.isPrimitive() || cls == String.class || cls == Boolean.class || cls == Character.class
                || Number.class.isAssignableFrom(cls) && cls.getName().startsWith("java.lang.")) {
            return false;
        }
        return isSerializable(cls);
    }

    public static boolean isSerializable(Class<?> cls) {
        return Serializable.class.isAssignableFrom(cls);
    }
}
