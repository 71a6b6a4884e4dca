/*
 * Posts finished results and progress on the event bus under HttpService. Download, string and
 * upload results use codes 1, 2 and 3, matched by exact class. Progress uses code 4 with the value
 * from copy(). Results of any other class are not posted.
 */
package com.duowan.mobile.http;

import com.duowan.mobile.http.Requests.DownloadResult;
import com.duowan.mobile.http.Requests.StringResult;
import com.duowan.mobile.http.Requests.UploadResult;
import com.duowan.mobile.service.EventBus;

public final class ResultDispatcher {

	public static void dispatchResult(TaskResult result) {
		if (result.getClass().equals(DownloadResult.class))
			EventBus.post(HttpService.class, 1, result);
		else if (result.getClass().equals(StringResult.class))
			EventBus.post(HttpService.class, 2, result);
		else if (result.getClass().equals(UploadResult.class))
			EventBus.post(HttpService.class, 3, result);
	}

	public static void dispatchProgress(HttpProgress progress) {
		EventBus.post(HttpService.class, 4, progress.copy());
	}

}
