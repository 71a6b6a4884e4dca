/*
 * Maps event keys to sets of EventCallback listeners and fans each dispatched event out to them on
 * the shared cached thread pool. Each listener runs as its own task, so callbacks for one event
 * can run at the same time and in any order, and dispatch returns before they finish.
 */
package com.melvirex.duowan.mobile.c;

import com.melvirex.duowan.mobile.utils.ThreadPools;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

final class CallbackRegistry {
    /**
     * Copy-on-write sets let dispatch iterate a snapshot while listeners are added or removed,
     * without ConcurrentModificationException.
     */
    private final ConcurrentHashMap<Object, CopyOnWriteArraySet<EventCallback>> listenersByKey;
    private final ExecutorService executor;

    public CallbackRegistry() {
        this.executor = ThreadPools.getCachedExecutor();
        this.listenersByKey = new ConcurrentHashMap<>();
    }

    /**
     * Returns null when no set exists for the key, so callers must check for it.
     */
    private CopyOnWriteArraySet<EventCallback> getListeners(Object key) {
        CopyOnWriteArraySet<EventCallback> listeners = this.listenersByKey.get(key);
        if (listeners == null) {
            synchronized (this) {
                this.listenersByKey.get(key);
                listeners = this.listenersByKey.get(key);
            }
        }

        return listeners;
    }

    /**
     * Returns true whether or not any listener was found; the same params array is shared by every
     * listener task.
     */
    public final boolean dispatch(Object key, final int what, final Object... params) {
        CopyOnWriteArraySet<EventCallback> listeners = this.getListeners(key);
        if (listeners != null) {
            for (final EventCallback listener : listeners) {
                this.executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        listener.callback(what, params);
                    }
                });
            }
        }

        return true;
    }
}
