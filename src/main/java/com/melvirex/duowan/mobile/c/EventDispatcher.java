package com.melvirex.duowan.mobile.c;

/**
 * Routes events to one shared CallbackRegistry keyed by class: a Class key is used as is, and any
 * other object is replaced by its runtime class; a null key is ignored.
 */
public final class EventDispatcher {
    private static final CallbackRegistry registry = new CallbackRegistry();

    public static void dispatch(Object key, int what, Object... params) {
        if (key != null) {
            if (key instanceof Class) {
                registry.dispatch(key, what, params);
            } else {
                registry.dispatch(key.getClass(), what, params);
            }
        }
    }
}
