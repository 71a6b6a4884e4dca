/*
 * Static publish/subscribe facade over one CallbackRegistry keyed by source class. Listeners are
 * ServiceCallback implementations or objects with @EventHandler methods, which get wrapped in a
 * ReflectiveCallback.
 */
package com.duowan.mobile.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件总线
 *
 */
public final class EventBus {
    /**
     * Runtime retention lets ReflectiveCallback find it by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public static @interface EventHandler {
    	/**
    	 * 消息ID
    	 * @return
    	 */
    	int message();
    }

	/**
	 * 注册指定的回调
	 * 
	 * @param source
	 *            回调的消息源，可以是模型对象，用于上层剥离模型的订阅
	 * @param listener
	 *            回调实现，可以是业务服务层，也可以是外部上层应用，必须要有合法的@EventHandler注解方法
	 */
    public static void register(Class<?> source, Object listener) {
        ServiceCallback callback = toCallback(listener);
        if (callback != null) {
            registry.register(source, callback);
        }
    }

	private static ServiceCallback toCallback(Object listener) {
		ServiceCallback callback = null;
		if (listener instanceof ServiceCallback) {
			callback = (ServiceCallback) listener;
		} else {
			ReflectiveCallback refCallback = new ReflectiveCallback(listener);
			callback = refCallback.isActive() ? refCallback : null;
		}
		return callback;
	}
    
	/**
	 * 反注册指定的回调
	 * 
	 * @param listener
	 *            业务回调实现，或者注册时使用过的上层业务回调实现
	 */
    public static void unregister(Object listener) {
        ServiceCallback callback = toCallback(listener);
        if (callback != null) {
            registry.unregister(callback);
        }
    }

	/**
	 * 发送业务回调消息
	 * 
	 * @param sender
	 *            消息发送者，可以是发送者对象，建议使用发送者的类对象
	 * @param msgId
	 *            消息ID
	 * @param args
	 *            其它参数
	 */
    public static void post(Object sender, int msgId, Object... args) {
		if (sender != null) {
			// An instance is reduced to its runtime class, so post(foo, 3) and post(Foo.class, 3)
			// reach the same subscribers; a null sender posts nothing.
			Class<?> sourceType = sender instanceof Class ? (Class<?>) sender
					: sender.getClass();
			registry.post(sourceType, msgId, args);
		}
    }

    private final static CallbackRegistry registry = new CallbackRegistry();

}
