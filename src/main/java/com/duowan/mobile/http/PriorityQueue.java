/*
 * Pairs a priority with its list of pending tasks; tasks and the scheduler edit that list directly
 * through getTasks.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.http.Requests.Priority;

import java.util.ArrayList;

public final class PriorityQueue {

	private Priority priority;
	private ArrayList<HttpTask> tasks;

	public PriorityQueue(Priority priority) {
		this.priority = priority;
		tasks = new ArrayList<HttpTask>(8);
	}

	final Priority getPriority() {
		return this.priority;
	}

	final ArrayList<HttpTask> getTasks() {
		return this.tasks;
	}
	
}
