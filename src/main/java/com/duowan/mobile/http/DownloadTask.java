/*
 * Downloads a URL to a file, trying each configured prefix in front of the task URL and then the
 * bare URL. It can resume from a partial temp file by sending an HTTP Range header. applyRequest
 * copies the destination path, resume flag and prefixes from a DownloadRequest. execute then runs
 * one or more download attempts, and all of them write into the same DownloadResult. Each attempt
 * builds its own client, reports progress through ResultDispatcher, and passes the response body
 * to a file writer that fills the temp file and renames it onto the destination.
 */
package com.duowan.mobile.http;

import android.util.Log;

import com.duowan.mobile.http.FileWriters.GzipFileWriter;
import com.duowan.mobile.http.FileWriters.PlainFileWriter;
import com.duowan.mobile.http.HttpClientFactory.ProxyHttpClient;
import com.duowan.mobile.http.Requests.BaseRequest;
import com.duowan.mobile.http.Requests.DownloadRequest;
import com.duowan.mobile.http.Requests.DownloadResult;
import com.duowan.mobile.http.TaskResult.ResultCode;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class DownloadTask extends HttpTask {
	private GzipFileWriter		gzipWriter;
	private PlainFileWriter		plainWriter;
	private String	filePath;
	private boolean				continueDownload;
	private DownloadResult 		result;
	private List<String> urls;
	/**
	 * Set as the http.useragent parameter on every client this task creates; it is the word
	 * Android followed by the OS release string.
	 */
	private static final String USER_AGENT = "Android" + android.os.Build.VERSION.RELEASE;

	public DownloadTask() {
		gzipWriter = new FileWriters.GzipFileWriter();
		plainWriter = new FileWriters.PlainFileWriter();
		this.filePath = null;
		result = new Requests.DownloadResult();
	}

	@Override
	public final void applyRequest(BaseRequest request) {
		super.applyRequest(request);
		// The cast needs a DownloadRequest, which matches HttpTask.create, since create builds a
		// DownloadTask only for that exact request class.
		DownloadRequest downloadReq = (DownloadRequest)request;
		// filePath is the destination file path; it is also reported as the result content.
		filePath = downloadReq.filePath;
		continueDownload = downloadReq.resume;
		result.content = downloadReq.filePath;
		urls = downloadReq.urlPrefixes;
	}

	@Override
	public final void execute() {
		if (!ListUtils.isEmpty(urls)) {
			for(String url : urls) {
				// Each entry in urlPrefixes is concatenated in front of the task URL. The first
				// attempt that succeeds stops the loop.
				download(url + getUrl());
				if (result.status == ResultCode.Success) {
					break;
				}
			}
		}
		// Runs when there are no prefixes or every prefixed attempt failed; the result then
		// reports the status of this last attempt.
		if (result.status != ResultCode.Success) {
			download(getUrl());
		}
	}

	private void download(String url) {
		// Reset at the start of each attempt so a failure from an earlier URL does not carry over;
		// any path that sets no status leaves Fail_Unknown.
		result.status = ResultCode.Fail_Unknown;
		ProxyHttpClient proxyHttpClient = null;

		try {
			Log.d("tracer", "YyHttpTaskDownload.doDownload, mFilePathString = " + filePath + ", mContinue = " + continueDownload);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			proxyHttpClient = HttpClientFactory.create(params);
			proxyHttpClient.getParams().setParameter("http.useragent", USER_AGENT);

			HttpGet getRequest = new HttpGet(url);
			HttpProgress progress = new HttpProgress();
			// The progress carries the request tag and URL, so listeners can tell concurrent
			// downloads apart.
			progress.payload = result.data;
			progress.label = result.message;
			if (continueDownload) {
				File tmpFile = new File(HttpService.tempPath(filePath));
				Log.d("tracer", "YyHttpTaskDownload.doDownload, tmpFile = " + tmpFile.getPath() + ", exist = " + tmpFile.exists() + ", length = " + tmpFile.length());
				if (tmpFile.exists()) {
					progress.downloadedBytes = tmpFile.length();
				}
				// Example: a kept temp file of 1000 bytes gives the header bytes=1000-, which asks
				// the server only for the remaining bytes.
				if (progress.downloadedBytes > 0L) {
					String range = String.format(java.util.Locale.US, "bytes=%d-", new Object[] { Long.valueOf(progress.downloadedBytes) });
					Log.d("tracer", "YyHttpTaskDownload.doDownload, add range header, range = " + range);
					getRequest.setHeader("RANGE", range);
				}
			}
			HttpResponse response = proxyHttpClient.executeWithProxy(getRequest);
			result.errorCode = response.getStatusLine().getStatusCode();
			// Any 2xx code passes here, including 204.
			if (isSuccessCode(result.errorCode)) {
				HttpEntity entity = response.getEntity();
				Header header = entity.getContentEncoding();
				progress.totalBytes = entity.getContentLength();
				// Any 2xx reply other than 206 sends the whole file, so the count is reset to 0
				// and the writer truncates the temp file instead of appending to it. For 206 the
				// content length covers only the rest, so 1000 bytes kept plus 500 sent gives a
				// total of 1500, and that restored position is reported before any writing starts.
				if (result.errorCode != HttpStatus.SC_PARTIAL_CONTENT) {
					progress.downloadedBytes = 0L;
				} else {
					progress.totalBytes += progress.downloadedBytes;
					ResultDispatcher.dispatchProgress(progress);
				}
				Log.d("tracer", "YyHttpTaskDownload.doDownload, progress = " + progress);
				// A negative length means the server gave no length; the download is marked
				// invalid instead of being written with an unknown total.
				if (entity.getContentLength() < 0L) {
					result.status = ResultCode.Fail_InvalidContent;
				} else if (header != null && header.getValue().equals("gzip")) {
					result.status = GzipFileWriter.write(entity.getContent(), filePath, progress);
				} else {
					result.status = PlainFileWriter.write(entity.getContent(), filePath, progress);
				}
			} else {
				Log.e("tracer", "YyHttpTaskDownload.doDownload fail, statusCode = " + result.errorCode);
				Logger.error(this, "fail url = %s", url);
				result.status = ResultCode.Fail_Server;
			}
		} catch (Exception elt) {
			result.status = ResultCode.Fail_Exception;
			result.exception = elt;
			Logger.error("YyHttpTaskDownload", "download fail, url = %s, %s", result.message, elt);
		} finally {
			if (proxyHttpClient != null)
				proxyHttpClient.getConnectionManager().shutdown();
		}
		Logger.debug("YyHttpTaskDownload", "doDownload mResult.mUrl = %s, mResult.mResult = %s", result.message, result.status);
	}

	@Override
	public final TaskResult getResult() {
		return result;
	}

}
