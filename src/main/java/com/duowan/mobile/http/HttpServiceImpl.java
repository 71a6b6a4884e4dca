/*
 * Schedules HTTP tasks into per-priority queues and feeds them to a thread pool, choosing among
 * non-empty queues at random, weighted by priority. schedule accepts a request of the configured
 * request class, which creates or reuses a task. It also accepts a request of the cancel class,
 * which drops a pending task. Running tasks stay in executingTasks until TaskHandler gets them
 * back on the given looper, dispatches the result or requeues the task for a retry, and pulls the
 * next task. onStart must run before schedule, because it creates the pool, the queues and the
 * handler.
 */
package com.duowan.mobile.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.mobile.http.Requests.BaseRequest;
import com.duowan.mobile.http.Requests.DeleteRequest;
import com.duowan.mobile.http.Requests.Priority;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.NetworkMonitor;
import com.duowan.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class HttpServiceImpl implements NetworkMonitor.NetworkListener {
	private static final String	TAG	= "YyHttpServiceImpl";
	private Looper				looper;
	private Class<?>			requestClass;
	private Class<?>			cancelClass;
	private BlockingQueue<Runnable> mWorkQueue;
	private HttpThreadPool		executor;

	private HashMap<Priority, PriorityQueue> priorityQueues;

	private ArrayList<HttpTask>		executingTasks;
	private ArrayList<PriorityQueue> pendingQueues;

	private Random				random;

	private TaskHandler handler;

	/**
	 * The constructor only stores its arguments; all working state is built in onStart.
	 */
	public HttpServiceImpl(Looper looper, Class<?> requestClass, Class<?> cancelClass) {
		this.looper = null;
		this.requestClass = null;
		this.cancelClass = null;
		mWorkQueue = null;
		executor = null;
		priorityQueues = null;

		executingTasks = null;
		pendingQueues = null;

		random = null;

		handler = null;
		this.looper = looper;
		this.requestClass = requestClass;
		this.cancelClass = cancelClass;
	}

	public final void onStart() {
		Logger.verbose(TAG, "onStart");
		// The pool's work queue holds at most 8 waiting runnables, and executeNextTask submits
		// only while that queue is empty.
		mWorkQueue = new LinkedBlockingQueue<Runnable>(8);
		executor = new HttpThreadPool(TimeUnit.SECONDS, mWorkQueue);
		priorityQueues = new HashMap<Priority, PriorityQueue>();
		executingTasks = new ArrayList<HttpTask>();
		pendingQueues = new ArrayList<PriorityQueue>();
		random = new Random();
		handler = new TaskHandler();
		executor.setListener(handler);
	}

	public final void schedule(Object request) {
		// Class equality is exact, so subclasses of the request or cancel class are not handled.
		if (request.getClass().equals(requestClass)) {
			BaseRequest req = (BaseRequest)request;
			Logger.info("YyHttpServiceImpl", "%s.schedule", this);
			Logger.info("YyHttpServiceImpl", "mUrl: %s", req.url);
			Logger.debug("YyHttpServiceImpl", "mPriority: %s", req.priority);
			Logger.debug("YyHttpServiceImpl", "mRetryCount: %d", Integer.valueOf(req.retryCount));
			Logger.debug("YyHttpServiceImpl", "mContextObject: %s", req.tag);
			PriorityQueue queue = priorityQueues.get(req.priority);
			if (queue == null) {
				queue = new PriorityQueue(req.priority);
				priorityQueues.put(req.priority, queue);
			}
			boolean isExecuting = false;
			String url = req.url;
			Object tag = req.tag;
			// A request whose URL matches a running task, and whose tag also matches when the tag
			// is not null, is ignored. Running entries with an empty URL are skipped.
			for (int i = 0; i < executingTasks.size(); i++) {
				HttpTask task = executingTasks.get(i);
				String taskUrl = task.getUrl();
				if (ListUtils.isEmpty(taskUrl)) {
					Logger.error(this, "Null url in http request.");
					continue;
				} else {
					if (tag != null) {
						Object taskTag = task.getResult().data;
						if (!tag.equals(taskTag) || !StringUtils.isEqual(taskUrl, url, false))
							continue;
					} else if (!StringUtils.isEqual(taskUrl, url, false))
						continue;
					isExecuting = true;
				}
				break;
			}
			
			if (!isExecuting) {
				// A matching pending task is taken out and reinserted at the head of the request's
				// priority queue, so repeating a request moves it forward; otherwise a new task is
				// built. The retry count, URL and request settings below are then applied to
				// whichever task it is.
				HttpTask task = findPendingTask(req.url, req.tag);
				if (task == null) {
					task = HttpTask.create(req);
				} else {
					task.removeFromQueue();
				}
				task.attachQueue(queue);
				task.enqueueFront();
				task.setRetryCount(req.retryCount);
				task.setUrl(req.url);
				task.applyRequest(req);
			} else
				Logger.info(this, "task is executing, ignore this request. %s", req.url);
			// Called even when the request was ignored, so a free pool slot is still filled.
			executeNextTask();
			Logger.verbose(TAG, "download Exit:");
		}
		if (request.getClass().equals(cancelClass)) {
			DeleteRequest deleteRequest = (DeleteRequest)request;
			// Only pending tasks can be cancelled; a task already submitted to the pool is not
			// affected.
			HttpTask task = findPendingTask(deleteRequest.url, deleteRequest.context);
			if (task != null) {
				task.removeFromQueue();
				task.detachQueue();
			}
		}
	}

	/**
	 * Searches every priority queue for a task with exactly this URL; a null tag matches any task
	 * tag. Task URLs must be non-null here.
	 */
	private HttpTask findPendingTask(String url, Object tag) {
		for (PriorityQueue queue : priorityQueues.values()) {
			ArrayList<HttpTask> tasks = queue.getTasks();
			for (int i = 0; i < tasks.size(); i++) {
				HttpTask t = tasks.get(i);
				if (t.getUrl().equals(url)) {
					if (tag == null || tag.equals(t.getResult().data)) {
						return t;
					}
				}
			}
		}
		return null;
	}

	private void executeNextTask() {
		Logger.verbose(TAG, "tryExecuteNextTask Enter:");
		Logger.debug(TAG, "mWorkQueue size: %d", Integer.valueOf(mWorkQueue.size()));
		// Submits one task per pass while the pool's work queue is empty, and stops once no
		// priority queue has a task.
		while (mWorkQueue.size() == 0) {
			HttpTask task = null;
			Logger.verbose(TAG, "takeTask Enter:");
			pendingQueues.clear();
			// Each non-empty queue is added once per priority point, so the random pick is weighted by priority.
			int totalPriority = 0;
			for (PriorityQueue queue : priorityQueues.values()) {
				if (queue.getTasks().size() <= 0)
					continue;
				totalPriority += queue.getPriority().getValue();
				for (int j = 0; j < queue.getPriority().getValue(); j++)
					pendingQueues.add(queue);
			}

			if (totalPriority > 0) {
				// Example: queues with priority values 1 and 3 fill four slots; nextInt(4) returns
				// 0 for the first queue and 1 to 3 for the second, a 3 in 4 chance. The head of
				// the chosen queue is taken.
				PriorityQueue queue = pendingQueues.get(random.nextInt(totalPriority));
				task = queue.getTasks().get(0);
				task.removeFromQueue();
				Logger.debug(TAG, "take away task: %s  from queue %s", task, queue.getPriority());
				Logger.verbose(TAG, "takeTask Exit0:");
			} else {
				Logger.verbose(TAG, "takeTask Exit1:");
			}

			pendingQueues.clear();
			if (task == null) {
				Logger.debug(TAG, "no task valid, break!");
				break;
			}
			Logger.debug(TAG, "submit task: %s", task);
			// If the pool is shut down, the task is only logged; it has already been removed from
			// its queue.
			if (!executor.isShutdown()) {
				executor.submit(task, task);
				Logger.verbose(TAG, "mExecutingTaskList add:");
				executingTasks.add(task);
			} else {
				Logger.error(TAG, "add task to mTaskExecutor" + task.toString());
			}
		}
		Logger.verbose(TAG, "tryExecuteNextTask Exit:");
	}

	@Override
	public final void onConnected(int connect) {
		executeNextTask();
	}

	@Override
	public final void onDisconnected(int connect) {
	}

	@Override
	public final void onConnecting(int connect) {
	}

	/**
	 * Receives finished tasks as msg.obj on the looper passed to the service.
	 */
	public final class TaskHandler extends Handler {
		public TaskHandler() {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			Logger.verbose("YyHttpServiceHandler", "handleMessage Enter:");
			HttpTask task = (HttpTask)msg.obj;
			Logger.verbose("YyHttpServiceHandler", "mExecutingTaskList remove:");
			executingTasks.remove(task);
			// Success is dispatched. A failure with retries left goes back to the tail of its
			// queue and uses up one retry. Otherwise the failed result is dispatched.
			if (task.getResult().status == com.duowan.mobile.http.TaskResult.ResultCode.Success) {
				ResultDispatcher.dispatchResult(task.getResult());
			} else if (task.getRetryCount() > 0) {
				Logger.debug("YyHttpServiceHandler", "retry task %s", task);
				task.requeue();
			} else {
				Logger.debug("YyHttpServiceHandler", "discard task %s", task);
				ResultDispatcher.dispatchResult(task.getResult());
			}
			executeNextTask();
			Logger.verbose("YyHttpServiceHandler", "handleMessage Exit:");
		}
	}

}
