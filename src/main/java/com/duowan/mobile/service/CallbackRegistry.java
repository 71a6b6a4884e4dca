/*
 * Maps each event source to a set of callbacks and runs them asynchronously. post looks up the
 * source's set and submits one task per callback to a shared cached pool. Sets are created lazily
 * on first registration and are never removed from the map. Callback equality decides both
 * duplicates and removal.
 */
package com.duowan.mobile.service;

import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

/**
 * 回调注册表
 *
 */
final class CallbackRegistry {
    private final ExecutorService executor = ExecutorHelper.getCachedPool();
    private final ConcurrentHashMap<Object, CopyOnWriteArraySet<ServiceCallback>> callbacksByTarget = new ConcurrentHashMap<Object, CopyOnWriteArraySet<ServiceCallback>>();

    /**
     * 注册业务回调
     * 
     * @param target
     *            业务模块
     * @param callback
     *            业务模块的上层应用回调
     */
    public final void register(Object target, ServiceCallback callback) {
        CopyOnWriteArraySet<ServiceCallback> callbacks = findCallbacks(target, true);

        // 重复注册，先删除原来的
        removeFrom(callbacks, callback);
        callbacks.add(callback);

        Logger.debug(this, "registCallback for %s, callback size = %d", target, callbacks.size());
    }

    /**
     * Double-checked creation under the object's lock lets two first registrations for one target
     * share one set; with autoCreate false a missing target gives null. target must not be null,
     * because ConcurrentHashMap rejects null keys.
     */
    private CopyOnWriteArraySet<ServiceCallback>  findCallbacks(Object target, boolean autoCreate) {
        CopyOnWriteArraySet<ServiceCallback> callbacks = callbacksByTarget.get(target);
        if (callbacks == null) {
            synchronized (this) {
                if (callbacksByTarget.get(target) == null && autoCreate) {
                    callbacks = new CopyOnWriteArraySet<ServiceCallback>();
                    callbacksByTarget.put(target, callbacks);
                }

                callbacks = callbacksByTarget.get(target);
            }
        }

        return callbacks;
    }

    private static void removeFrom(CopyOnWriteArraySet<ServiceCallback> callbacks, ServiceCallback callback) {
        if (callbacks != null && callback != null) {
            callbacks.remove(callback);
        }
    }

    public final void unregister(ServiceCallback callback) {
        // A callback may be registered under several targets, so every set is scanned.
        for (CopyOnWriteArraySet<ServiceCallback> callbacks : callbacksByTarget.values()) {
            removeFrom(callbacks, callback);
        }
    }

    /**
     * 调用业务回调
     * 
     * @param target
     *            业务模块
     * @param message
     *            消息ID
     * @param args
     *            其它参数
     * @return
     */
    public final boolean post(Object target, final int message, final Object... args) {
        // No set is created here; posting to a target without registrations does nothing, and the
        // method returns true either way.
        CopyOnWriteArraySet<ServiceCallback> callbacks = findCallbacks(target, false);
        if (callbacks != null) {
            for (final ServiceCallback callback : callbacks) {
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        callback.callback(message, args);
                    }
                });
            }
        }

        return true;
    }
}
