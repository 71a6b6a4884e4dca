/*
 * Uploads a multipart form, built from a request's items, by POST to the task URL or, when that
 * URL is not valid, to fallback URLs in turn. applyRequest turns each item into a form part and
 * collects the fallbacks. execute chooses the targets, and submitTo runs one attempt and reports
 * whether it succeeded. The same form entity and result object are reused across attempts.
 */
package com.duowan.mobile.http;

import android.util.Log;

import com.duowan.mobile.http.HttpClientFactory.ProxyHttpClient;
import com.duowan.mobile.http.Requests.BaseRequest;
import com.duowan.mobile.http.Requests.UploadItem;
import com.duowan.mobile.http.Requests.UploadRequest;
import com.duowan.mobile.http.Requests.UploadResult;
import com.duowan.mobile.http.TaskResult.ResultCode;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.UrlUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class SubmitFormTask extends HttpTask {
	private MultipartForm form;
	private UploadResult result;
	/**
	 * Fallback URLs; the set drops duplicates, and the order of attempts is the order
	 * UrlUtils.toList returns.
	 */
	private HashSet<String> urls;
	private static final String USER_AGENT = "Android" + android.os.Build.VERSION.RELEASE;

	public SubmitFormTask() {
		urls = new HashSet<String>();
		result = new Requests.UploadResult();
	}

	@Override
	protected final void applyRequest(BaseRequest request) {
		super.applyRequest(request);
		UploadRequest uploadRequest = (UploadRequest)request;
		// items must be non-null. Item types not listed below are added as plain fields.
		List<UploadItem> uploadbody = uploadRequest.items;
		// Text parts of the form are encoded as UTF-8.
		MultipartForm formEntity = new MultipartForm(Charset.forName("UTF-8"));
		for (UploadItem item : uploadbody) {
			switch (item.type) {
				case FileBlock:
					formEntity.addFileBlock(item.name, item.value, item.index, item.offset, item.size);
					break;
				case FileData:
					formEntity.addFileData(item.name, item.value);
					break;
				case ZipData:
					formEntity.addZipData(item.name, item.value);
					break;
				case ZipFile:
					formEntity.addZipFile(item.name, item.value);
					break;
				case File:
					formEntity.addFile(item.name, item.value);
					break;
				default:
					formEntity.addField(item.name, item.value);
					break;
			}
		}
		form = formEntity;
		// A null URL list leaves the task URL as the only possible target.
		if (uploadRequest.urls != null) {
			for (String url : uploadRequest.urls) {
				urls.add(url);
			}
		}
		Logger.debug("tracer", "YyHttpTaskSubmitForm, mUrl = " + getUrl());
	}

	@Override
	protected final void execute() {
		String url = getUrl();
		// A valid task URL is the only target tried, even if that attempt fails; the fallbacks are
		// used only when it is not valid.
		if (UrlUtils.isValid(url)) {
			submitTo(url);
		} else if (!ListUtils.isEmpty(urls)) {
			// Try each fallback address until one upload succeeds.
			for(String backupUrl : UrlUtils.toList(urls)) {
				if (submitTo(backupUrl) == true) break;
			}
		}
	}

	private boolean submitTo(String url) {
		// Reset at each attempt so an earlier fallback's outcome does not carry over.
		result.status = ResultCode.Fail_Unknown;
		ProxyHttpClient proxyHttpClient = null;

		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			proxyHttpClient = HttpClientFactory.create(params);
			proxyHttpClient.getParams().setParameter("http.useragent", USER_AGENT);

			Logger.debug(this, "HttpMultipartPost, start to upload");
			HttpPost request = new HttpPost(url);
			request.setHeader("Accept", "*/*");
			request.setHeader("Cache-Control", "no-cache");
			request.setHeader("Keep-alive", "115");
			request.setEntity(form);
			HttpResponse response = proxyHttpClient.executeWithProxy(request);
			result.errorCode = response.getStatusLine().getStatusCode();
			if (isSuccessCode(result.errorCode)) {
				InputStream stream = response.getEntity().getContent();
				// On a 2xx reply, the server's response body becomes the result content.
				result.content = readStream(stream);
				Log.d("tracer", "YyHttpTaskSubmitForm.doSubmit, mResult.content = " + result.content);
				stream.close();
				result.status = ResultCode.Success;
			} else {
				result.status = ResultCode.Fail_Server;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(this, "post failed, %s", ex.toString());
		} finally {
			if (proxyHttpClient != null)
				proxyHttpClient.getConnectionManager().shutdown();
		}
		Logger.debug(this, "YyHttpTaskSubmitForm, end to upload, result = %s, statusCode = %d", result.status, result.errorCode);

		// True only for Success, which is what stops the fallback loop in execute.
		return result.status == ResultCode.Success;
	}

	@Override
	public final TaskResult getResult() {
		return result;
	}

}
