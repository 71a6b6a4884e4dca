/*
 * Fetches a URL with GET and stores the response body as a string in a StringResult, unpacking it
 * when the server marks it as gzip. Each run builds its own client with 10-second connect and read
 * timeouts and shuts it down afterwards. The status set here tells the dispatcher and the retry
 * logic whether the query succeeded.
 */
package com.duowan.mobile.http;

import android.util.Log;

import com.duowan.mobile.http.HttpClientFactory.ProxyHttpClient;
import com.duowan.mobile.http.Requests.StringResult;
import com.duowan.mobile.http.TaskResult.ResultCode;
import com.duowan.mobile.utils.Logger;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class QueryTask extends HttpTask {
	private StringResult result;
	private int connectTimeout = (int)TimeUnit.SECONDS.toMillis(10);
	private int socketTimeout = (int)TimeUnit.SECONDS.toMillis(10);
	private static final String USER_AGENT = "Android" + android.os.Build.VERSION.RELEASE;

	public QueryTask() {
		result = new StringResult();
	}

	@Override
	protected final void execute() {
		Logger.debug("YyHttpTaskQuery", "YyHttpTaskQuery.begin, url = %s timeout_connection:%d timeout_socket:%d", getUrl(), connectTimeout, connectTimeout);

		ProxyHttpClient proxyHttpClient = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			proxyHttpClient = HttpClientFactory.create(params);
			proxyHttpClient.getParams().setParameter("http.useragent", USER_AGENT);

			HttpGet getRequest = new HttpGet(getUrl());
			HttpResponse httpResponse = proxyHttpClient.executeWithProxy(getRequest);
			result.errorCode = httpResponse.getStatusLine().getStatusCode();
			// Any status outside 200-299 counts as a server failure, and no body is read.
			if (result.errorCode / 100 != 2) {
				result.status = ResultCode.Fail_Server;
			} else if (result.errorCode == HttpStatus.SC_NO_CONTENT) {
				result.status = ResultCode.No_Content;
			} else {
				HttpEntity entity = httpResponse.getEntity();
				Header header = entity.getContentEncoding();
				// The header value must be exactly gzip; any other encoding is read as plain text.
				if (header != null && header.getValue().equals("gzip")) {
					InputStream stream = entity.getContent();
					Log.d("YyHttpTaskQuery", "Query result is GZip mode");
					GZIPInputStream gzipInputStream = new GZIPInputStream(stream);
					result.content = HttpTask.readStream(gzipInputStream);
				} else {
					InputStream stream = entity.getContent();
					result.content = HttpTask.readStream(stream);
				}

				result.status = ResultCode.Success;
			}
		} catch (Exception ex) {
			result.status = ResultCode.Fail_Exception;
			result.exception = ex;
			Logger.error("YyHttpTaskQuery", "YyHttpTaskQuery fail, url = %s, e = %s", getUrl(), ex);
		} finally {
			if (proxyHttpClient != null)
				proxyHttpClient.getConnectionManager().shutdown();
		}
		Logger.debug("YyHttpTaskQuery", "YyHttpQuery complete, statusCode = %d, result = %s", result.errorCode, result.status);
	}

	@Override
	public final TaskResult getResult() {
		return result;
	}

}
