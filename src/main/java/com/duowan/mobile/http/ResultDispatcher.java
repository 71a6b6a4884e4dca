package com.duowan.mobile.http;

import com.duowan.mobile.http.Requests.DownloadResult;
import com.duowan.mobile.http.Requests.StringResult;
import com.duowan.mobile.http.Requests.UploadResult;
import com.duowan.mobile.service.EventBus;

public final class ResultDispatcher {

	/**
	 * The event code is chosen by the exact result class: 1 for download, 2 for string, 3 for
	 * upload. Any other class posts nothing.
	 */
	public static void dispatchResult(TaskResult task) {
		if (task.getClass().equals(DownloadResult.class))
			EventBus.post(HttpService.class, 1, task);
		else if (task.getClass().equals(StringResult.class))
			EventBus.post(HttpService.class, 2, task);
		else if (task.getClass().equals(UploadResult.class))
			EventBus.post(HttpService.class, 3, task);
	}

	public static void dispatchProgress(HttpProgress progress) {
		// Code 4 carries progress.copy(), not the live object that writeStream keeps updating.
		EventBus.post(HttpService.class, 4, progress.copy());
	}

}
