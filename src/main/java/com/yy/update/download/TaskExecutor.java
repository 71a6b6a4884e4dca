package com.yy.update.download;

public interface TaskExecutor {
	/**
	 * 提交执行任务
	 * @param task
	 */
	void executeTask(Runnable task);
	
	/**
	 * 主线程通知者
	 */
	Notifier getNotifier();
	
	/**
	 * 停止所有线程
	 */
	void shutdown();
	
	/**
	 * UI线程通知
	 */
	interface Notifier {
		void notify(Runnable task);
	}
}
