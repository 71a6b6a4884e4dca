/*
 * Base class for the download, query and upload tasks: it holds the URL, the retry count and the
 * owning priority queue, and calls execute when the pool runs it. create picks the subclass from
 * the exact request class. applyRequest fills the shared result fields before subclasses add their
 * own.
 */
package com.duowan.mobile.http;

import android.util.Log;

import com.duowan.mobile.http.Requests.BaseRequest;
import com.duowan.mobile.http.Requests.DownloadRequest;
import com.duowan.mobile.http.Requests.TextRequest;
import com.duowan.mobile.http.Requests.UploadRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public abstract class HttpTask implements Runnable {

	private PriorityQueue queue;
	private int retryCount;
	private String url;
	public final static int	CONNECT_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(10);
	public final static int READ_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(60);

	/**
	 * Returns null for any other request class.
	 */
	public static HttpTask create(BaseRequest request) {
		Object resultTask = null;

		if (request.getClass().equals(DownloadRequest.class)) {
			resultTask = new DownloadTask();
		} else {
			if (request.getClass().equals(TextRequest.class)) {
				resultTask = new QueryTask();
			} else {
				if (request.getClass().equals(UploadRequest.class)) {
					resultTask = new SubmitFormTask();
				}
			}
		}
		return (HttpTask) resultTask;
	}

	/**
	 * The tag stored in data is what schedule and findPendingTask compare to spot duplicates.
	 */
	protected void applyRequest(BaseRequest request) {
		// message holds the request URL, which DownloadTask also uses as the progress label.
		getResult().message = request.url;
		getResult().data = request.tag;
	}

	protected abstract void execute();

	public abstract TaskResult getResult();

	public HttpTask() {
		queue = null;
		retryCount = 0;
		url = null;
	}

	/**
	 * Attaching does not remove the task from the old queue's list, so a caller that has it listed
	 * there calls removeFromQueue first.
	 */
	public final void attachQueue(PriorityQueue queue) {
		detachQueue();
		this.queue = queue;
	}

	/**
	 * Only the reference is dropped; if the task is still in the list, it stays there.
	 */
	public final void detachQueue() {
		if (queue != null) {
			queue = null;
		}
	}

	public final void enqueueFront() {
		if (queue != null) {
			queue.getTasks().add(0, this);
		}
	}

	public final void removeFromQueue() {
		if (queue != null) {
			queue.getTasks().remove(this);
		}
	}

	public final void setRetryCount(int count) {
		retryCount = count;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final void setUrl(String urlString) {
		url = urlString;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Appends the task to the tail of its attached queue and uses up one retry; a queue must be
	 * attached.
	 */
	public final void requeue() {
		Log.v("YyHttpTaskBase", "backToQueue Enter:");
		if (retryCount > 0) {
			queue.getTasks().add(this);
			retryCount--;
		}
		Log.v("YyHttpTaskBase", "backToQueue Exit:");
	}

	@Override
	public void run() {
		execute();
	}

	/**
	 * Example: 200 and 206 pass, while 304 and 404 fail.
	 */
	protected static boolean isSuccessCode(int statusCode) {
		return statusCode / 100 == 2;
	}

	/**
	 * Reads until -1, closes the stream, and decodes the bytes with the platform default charset.
	 */
	protected static String readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readBytes = 0;
		while ((readBytes = stream.read(buffer)) != -1)
			bos.write(buffer, 0, readBytes);

		stream.close();
		byte[] data = bos.toByteArray();
		bos.close();
		return new String(data);
	}
}
