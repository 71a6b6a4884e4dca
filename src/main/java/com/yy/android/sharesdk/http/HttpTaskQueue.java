/*
 * Keeps one process-wide list of running HttpTasks and one of pending tasks, and starts a pending
 * task whenever a finished one leaves fewer than maxConcurrent running. enqueue starts its task at
 * once, and the limit is checked only when a slot is freed. HttpTask calls onTaskFinished from
 * onPostExecute or onCancelled, both on the UI thread.
 */
package com.yy.android.sharesdk.http;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 这个类专门用来管理请求任务队列。
 */
public final class HttpTaskQueue {

	private static HttpTaskQueue instance = null;

	private List<HttpTask> pending = null;

	private List<HttpTask> running = null;

	private int maxConcurrent = 4;

	private HttpTaskQueue() {
		pending = new LinkedList<HttpTask>();
		running = new LinkedList<HttpTask>();
	}

	public static HttpTaskQueue getInstance() {
		if (instance == null) {
			instance = new HttpTaskQueue();
		}
		return instance;
	}

	public final void enqueue(HttpTask task) {
		task.cancel();
		running.add(task);
		task.execute();
	}

	public final void onTaskFinished(HttpTask task) {
		// Removal is by identity; a task that is not in the list is ignored.
		for (Iterator<HttpTask> iter = running.iterator(); iter.hasNext();) {
			HttpTask item = iter.next();
			if (task == item) {
				iter.remove();
				break;
			}
		}
		if (pending.size() > 0 && running.size() < maxConcurrent) {
			for (Iterator<HttpTask> iter = pending.iterator(); iter.hasNext();) {
				HttpTask item = iter.next();
				iter.remove();
				item.cancel();
				running.add(item);
				item.execute();
				break;
			}
		}
	}

}
