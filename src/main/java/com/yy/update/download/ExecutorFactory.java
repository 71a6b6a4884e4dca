/*
 * Supplies TaskExecutor instances that run work on one background thread and deliver callbacks on
 * the Android main thread. Each create call builds a new ExecutorImpl with its own pool and a
 * Notifier whose Handler is bound to the main Looper. Tasks submit work through executeTask and
 * send results back through getNotifier().notify. shutdown stops the pool and drops both
 * references.
 */
package com.yy.update.download;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程执行器工厂方法
 */
public final class ExecutorFactory {
	public static TaskExecutor create() {
		return new ExecutorImpl();
	}
	
	private static final class ExecutorImpl implements TaskExecutor {
		/**
		 * 任务执行器
		 */
		private ExecutorService executor;
		
		/**
		 * 主线程通知者
		 */
		private Notifier notifier;
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public ExecutorImpl() {
			notifier = new MainThreadNotifier();
			
			// One core thread, one maximum thread and an unbounded queue, so submitted tasks run
			// one at a time in submission order.
			executor = new ThreadPoolExecutor(1,
	                1, 60L,
	                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
			}
		}
		
		@Override
		public final void executeTask(Runnable task) {
			executor.execute(task);
		}
		
		@Override
		public final Notifier getNotifier() {
			return notifier;
		}
		
		@Override
		public final void shutdown() {
		    executor.shutdown();
			this.executor = null;
			this.notifier = null;
		}
		
		/**
		 * 主线程通知者
		 */
		private static final class MainThreadNotifier implements Notifier {
			/**
			 * UI线程Handler
			 */
			private Handler handler;
			
			private MainThreadNotifier() {
				handler = new Handler(Looper.getMainLooper());
			}
			
			@Override
			public final void notify(Runnable r) {
				handler.post(r);
			}
		}
	}
}
