/*
 * Keeps one list of weakly held observers that every proxy reads. getObserver builds and caches
 * one Dispatcher-backed proxy per interface. Each call on a proxy collects the live observers that
 * are instances of that interface and invokes the same method on each of them. Delivery runs on
 * the main thread: inline when the call is made there, otherwise posted through a lazily created
 * main-looper Handler. Each target is looked up in the list again just before it is called, and an
 * observer's exception is logged while the loop moves on to the next one.
 */
package com.yy.androidlib.util.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.androidlib.util.log.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One hub for callback interfaces. Observers (activities, fragments, models) are added and
 * removed as objects and held weakly; getObserver(iface) gives a proxy of the interface whose
 * every call reaches each registered observer implementing that interface, on the main thread
 * (at once when fired there, posted otherwise). Calls made through the proxy return null,
 * false or 0. Works before init().
 */
public enum NotificationCenter {
    INSTANCE;

    /**
     * CopyOnWriteArrayList lets addObserver and removeObserver remove entries while iterating, and
     * lets a delivery walk a snapshot while other threads change the list.
     */
    private final List<WeakReference<Object>> observers = new CopyOnWriteArrayList<WeakReference<Object>>();
    private final Map<Class<?>, Object> proxies = new ConcurrentHashMap<Class<?>, Object>();
    private final Set<Class<?>> callbacks = ConcurrentHashMap.newKeySet();
    private volatile Handler mainHandler;
    private volatile Context context;

    public void init(Context context) {
        // Only the application context is kept, so an activity passed here is not held by this
        // singleton.
        this.context = context == null ? null : context.getApplicationContext();
        mainHandler();
    }

    /** Declares a callback interface; an object given here is added as an observer. */
    public void addCallbacks(Object callbacksOrObserver) {
        if (callbacksOrObserver instanceof Class) {
            callbacks.add((Class<?>) callbacksOrObserver);
        } else {
            addObserver(callbacksOrObserver);
        }
    }

    public void addObserver(Object observer) {
        if (observer == null) {
            return;
        }
        // One pass rejects a duplicate, compared by identity rather than equals, and drops
        // references whose observer has already been collected.
        for (WeakReference<Object> ref : observers) {
            Object o = ref.get();
            if (o == observer) {
                return;
            }
            if (o == null) {
                observers.remove(ref);
            }
        }
        observers.add(new WeakReference<Object>(observer));
    }

    /**
     * Also prunes collected references; removeObserver(null) removes only those.
     */
    public void removeObserver(Object observer) {
        for (WeakReference<Object> ref : observers) {
            Object o = ref.get();
            if (o == null || o == observer) {
                observers.remove(ref);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getObserver(final Class<T> iface) {
        // The get and put are not atomic, so two first calls racing on one interface may each
        // build a proxy. Both behave the same, because a Dispatcher holds only its interface and
        // all other state lives in this instance.
        Object proxy = proxies.get(iface);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new Dispatcher(iface));
            proxies.put(iface, proxy);
        }
        return (T) proxy;
    }

    private boolean isRegistered(Object observer) {
        for (WeakReference<Object> ref : observers) {
            if (ref.get() == observer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use, so delivery works even when init was never called; any handler made
     * here posts to the main looper.
     */
    private Handler mainHandler() {
        Handler h = mainHandler;
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
            mainHandler = h;
        }
        return h;
    }

    private final class Dispatcher implements InvocationHandler {
        private final Class<?> iface;

        Dispatcher(Class<?> iface) {
            this.iface = iface;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) {
            // Object methods are answered here and never broadcast. A proxy forwards only equals,
            // hashCode and toString: equals compares identity, hashCode is the identity hash, and
            // the rest (toString) names the interface.
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                return "NotificationCenter proxy of " + iface.getName();
            }
            // Observers are collected when the call is delivered on the main thread, so a screen that registers
            // between the call and its delivery hears it too.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(targets(), method, args);
            } else {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(targets(), method, args);
                    }
                });
            }
            // The caller gets the return type's zero value at once, before any observer has run,
            // and the observers' own return values are discarded.
            return defaultValue(method.getReturnType());
        }

        /**
         * Filters by this dispatcher's interface, so an observer that implements several
         * interfaces is reached through each of their proxies.
         */
        private List<Object> targets() {
            List<Object> targets = new ArrayList<Object>();
            for (WeakReference<Object> ref : observers) {
                Object o = ref.get();
                if (o != null && iface.isInstance(o)) {
                    targets.add(o);
                }
            }
            return targets;
        }

        private void deliver(List<Object> targets, Method method, Object[] args) {
            for (Object target : targets) {
                // An earlier observer's callback may remove a later one; this check keeps a
                // removed target from being called in the same loop.
                if (!isRegistered(target)) {
                    continue;
                }
                try {
                    // Lets the call go through even when the interface or method is not accessible
                    // from this package.
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The observer's own exception is unwrapped from the InvocationTargetException
                    // and logged, and the remaining observers still receive the call.
                    LogUtil.error(NotificationCenter.this, "observer %s failed on %s", target, method.getName(),
                            e.getCause());
                } catch (IllegalAccessException e) {
                    LogUtil.error(NotificationCenter.this, "can not call %s on %s", method.getName(), target, e);
                }
            }
        }
    }

    /**
     * A proxy must not return null for a primitive return type, because unboxing it would throw.
     * So each primitive gets a boxed zero: an int method yields 0 and a boolean one false. Object
     * and void returns give null.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
