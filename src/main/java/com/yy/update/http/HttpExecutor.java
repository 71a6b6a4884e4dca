/*
 * Entry point for HTTP calls. Each execute method builds a retrying request and runs it at once on
 * the calling thread. The singleton also acts as the RetryExecutor those requests hand their
 * retries to.
 */
package com.yy.update.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * 真正执行http连接的实例。处理多url备份的逻辑。提供重试功能。
 */
public final class HttpExecutor implements RetryableRequest.RetryExecutor {

	/**
	 * 网络请求的callback，接收两个通知： 
	 * 1.服务器返回码 2xx，4xx，5xx；
	 * 2.面向通讯异常，比如超时和断线(SocketException).
	 * 
	 */
	public interface ResponseCallback {

		/**
		 * @param resCode
		 * @param response
		 */
		void onHttpConnectedSuccess(int resCode, Response response);

		void onHttpConnectedFailed(String message);

        public interface Response {

            int getResponseCode() throws IOException;

            InputStream getInputStream() throws IOException;

            int getContentLength();

        }

    }

	private static HttpExecutor instance = new HttpExecutor();

	private ExecutorService executor;

	private HttpExecutor() {}

	public static HttpExecutor getInstance() {
		return instance;
	}

	@Override
	public final void executeRetryTask(Runnable r) {
		// 通过此处重试
		if (executor == null) {
			// Without an ExecutorService, a retry runs inline, nested inside the callback of the
			// failed attempt on the same thread.
			r.run();
		} else {
			executor.execute(r);
		}
	}

	/**
	 * The first attempt runs synchronously, so its callback fires before this method returns.
	 */
	public final void executeUrl(String url, ResponseCallback callback) {
		UrlRequest request = new UrlRequest(url, callback, this);
		request.run();
	}

	public final void executeBackupUrls(String[] urls, ResponseCallback callback) {
		UrlRequest request = new UrlRequest(urls, callback, this);
		request.run();
	}

	public final void executeResumable(String[] urls, String tmpFilePath, ResponseCallback callback) {
		FileResumeRequest request = new FileResumeRequest(urls, tmpFilePath, callback, this);
		request.run();
	}

}
