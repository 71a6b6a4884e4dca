/*
 * Adapts any object with @EventHandler methods to ServiceCallback by mapping each annotated
 * method's message ID to the method at construction. callback looks the ID up and posts the call
 * to a main-looper Handler, where errors are logged, not thrown. Equality follows the wrapped
 * object, so a newly built wrapper matches a registered one.
 */
package com.duowan.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.duowan.mobile.utils.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 通过反射的方式注册EventBus回调
 *
 */
public final class ReflectiveCallback implements ServiceCallback {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object target; // 反射目标
    private final SparseArray<Method> methodsById = new SparseArray<Method>(); // 方法映射表

    /**
     * 利用反射，收集应用回调目标方法
     * 
     * @param target
     */
    public ReflectiveCallback(Object target) {
        this.target = target;

        Class<?> targetClass = target.getClass();
        // getDeclaredMethods covers only the target's own class, private methods included, so
        // annotated methods of a superclass are not found. If two methods share a message ID, the
        // one seen last wins.
        Method[] methods = targetClass.getDeclaredMethods();
        for (Method method : methods) {
            EventBus.EventHandler anno = method.getAnnotation(EventBus.EventHandler.class);
            if (anno != null) {
                // Lets private handler methods be invoked.
                method.setAccessible(true);
                methodsById.put(anno.message(), method);
            }
        }
    }

    /**
     * 至少要存在一个@EventHandler method才算是active
     * 
     * @return
     */
    public final boolean isActive() {
        return target != null && methodsById.size() > 0;
    }

    @Override
    public final void callback(final int msgId, final Object... params) {
        if (!isActive()) {
            return;
        }

        final Method method = methodsById.get(msgId);
        if (method != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // params become the method's argument list, so their count and types must
                        // match the handler; a mismatch or an exception from the handler is caught
                        // and logged.
                        method.invoke(target, params);
                    } catch (Throwable e) {
                        Logger.error(this, "error happened on invoking %s, params = %s, listener = %s, error = %s", //
                                method, Arrays.toString(params), ReflectiveCallback.this.target, e.toString());
                    }
                }
            });
        }
    }

    @Override
    public final boolean equals(Object o) {
        boolean ret = false;
        if ((o != null) && (o instanceof ReflectiveCallback)) {
            ReflectiveCallback other = (ReflectiveCallback) o;
            ret = ((target == other.target) || ((target != null) && target.equals(other.target)));
        }

        return ret;
    }

    @Override
    public final int hashCode() {
        return (target == null ? 0 : target.hashCode());
    }
}
