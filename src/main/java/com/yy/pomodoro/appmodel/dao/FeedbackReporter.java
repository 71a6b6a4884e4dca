/*
 * Sends user feedback to a reporting server and fetches the replies to it, publishing each outcome
 * to the SuggestionListener observer. Both submit paths build the same form parameters: a JSON
 * envelope carried in a single string field named "nyy". The log variant also gzips the current
 * log file next to it, attaches it as a "file" item and deletes it once the post finishes. Reply
 * fetching sends uid, guid and a count as URL-encoded JSON and turns the returned replies into
 * UserReplyData objects. setUser must run before any of these calls, and setLogConfig before the
 * log variant.
 */
package com.yy.pomodoro.appmodel.dao;

import com.yy.androidlib.util.file.FilePathUtils;
import com.yy.androidlib.util.log.LogConfig;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.mime.DataItem;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.appmodel.callback.SuggestionCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.UserReplyData;
import com.yy.pomodoro.util.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈意见的处理, 一个 module, 用来发送反馈
 */
public final class FeedbackReporter extends AppModule {

	// FIELDS --------------------------------------------------------------------------------------

	// 意见反馈 url
	private static final String BASE_URL = "http://reports.example/";
	private static final String FB_URL = BASE_URL + "userFeedback";
	/**
	 * The URL ends in "data=", so fetchFeedbackReplies appends the URL-encoded request JSON
	 * directly to it.
	 */
	private static final String FB_REPLY_URL = BASE_URL + "getUserFeedbackReplies?appId=YOUR_APP_ID&sign=&data=";

	/**
	 * Read through getUid() by both the feedback JSON and the reply request, so it must be set
	 * through setUser first.
	 */
	private UserSession user;
	/**
	 * submitFeedbackWithLog reads the log file path from here, so setLogConfig must be called before
	 * it runs.
	 */
	private LogConfig logConfig;

	// METHODS -------------------------------------------------------------------------------------

	/**
	 * 提交反馈
	 * @param content 反馈内容
	 */
	public void submitFeedback(final String content) {
		List<DataItem> params = buildFeedbackParams(content);
		// Both callbacks apply the same rule: only status 204 or 206 reports success, and any
		// other code reports false, even inside onSuccess.
		HttpClient.post(FB_URL, params, new HttpClient.ResponseCallback() {
			@Override
			public void onSuccess(String url, int statusCode, String responseData) {
				LogUtil.info(FeedbackReporter.this,"-- Suggestion_UpLoad_URL   result.mStatusCode  = %s --",statusCode);

				if(statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_PARTIAL)
					NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(true);
				else
					NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(false);
			}

			@Override
			public void onFailure(String url, int statusCode, int errorCode, Throwable error) {
				LogUtil.info(FeedbackReporter.this,"-- Suggestion_UpLoad_URL   result.mStatusCode  = %s --",statusCode);

				if(statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_PARTIAL)
					NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(true);
				else
					NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(false);
			}
		});
	}

	/**
	 * 提交反馈 (包含了 zip 文件)
	 * @param content 反馈内容
	 */
	public void submitFeedbackWithLog(final String content) {
		// Building the parameters, compressing the log and posting all run inside the Runnable
		// handed to runAsync, not directly in the caller.
		runAsync(new Runnable() {
			@Override
			public void run() {
				// add params for reporting
				List<DataItem> params = buildFeedbackParams(content);

				// add zip file
				final String logFilePath = logConfig.getLogOptions().logFilePath;
				// The archive goes in the log file's own folder as "log_<current millis>.zip", so
				// repeated submissions get distinct names.
				String zipFilePath = FilePathUtils.getParentPath(logFilePath)
						+ File.separator + String.format("log_%d.zip", System.currentTimeMillis());
				// If compression fails the feedback is still posted, just without the file item.
				if (gzipFile(new File(logFilePath), zipFilePath)) {
					DataItem item = new DataItem(DataItem.DataType.File, "file", zipFilePath);
					params.add(item);
				}

				HttpClient.post(FB_URL, params, new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(String url, int statusCode, String responseData) {
						LogUtil.info(FeedbackReporter.this,"-- Suggestion_UpLoad_URL   result.mStatusCode  = %s --",statusCode);

						if(statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_PARTIAL)
							NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(true);
						else
							NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(false);

						// The temporary archive is deleted in both callbacks, so it is removed
						// whether or not the upload worked.
						boolean b = new File(zipFilePath).delete();
						LogUtil.debug(FeedbackReporter.this, "delete file: %s, %b", zipFilePath, b);
					}

					@Override
					public void onFailure(String url, int statusCode, int errorCode, Throwable error) {
						LogUtil.info(FeedbackReporter.this,"-- Suggestion_UpLoad_URL   result.mStatusCode  = %s --",statusCode);

						if(statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_PARTIAL)
							NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(true);
						else
							NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onSuggestionCallback(false);

						boolean b = new File(zipFilePath).delete();
						LogUtil.debug(FeedbackReporter.this, "delete file: %s, %b", zipFilePath, b);
					}
				});
			}
		});
	}

	public void fetchFeedbackReplies() {
		// Sent as the "count" field of the request JSON, giving a request such as
		// {"uid":"42","guid":"…","count":"3"}.
		final int USER_FB_REPLIES_FETCH_LIMIT = 3;

		String stringData = String.format("{\"uid\":\"%s\",\"guid\":\"%s\",\"count\":\"%s\"}", String.valueOf(
				user.getUid()),
				AppInfo.getGuid(getContext()),
				String.valueOf(USER_FB_REPLIES_FETCH_LIMIT));
		String repliesUrl = FB_REPLY_URL + URLEncoder.encode(stringData);

		LogUtil.info(this.toString(), "get feedback reply url: %s", repliesUrl);
		HttpClient.get(repliesUrl, new HttpClient.ResponseCallback() {
			@Override
			public void onSuccess(String requestUrl, int statusCode, String responseData) {
				LogUtil.info(FeedbackReporter.this, "get feedback reply result success");

				List<UserReplyData> replyList = new ArrayList<UserReplyData>();
				try {
					JSONObject jsonObject = new JSONObject(responseData);
					JSONObject dataObj = jsonObject.getJSONObject("data");

					// A reply list is built only when data.code is "OK"; each element of
					// data.replies is passed to UserReplyData as its JSON text.
					if ("OK".equals(dataObj.getString("code"))) {
						JSONArray array = dataObj.getJSONArray("replies");
						UserReplyData replyData;
						for (int i = 0; i < array.length(); i++) {
							replyData = new UserReplyData(array.get(i).toString());
							replyList.add(replyData);
						}

						onGetFeedbackReply(true, replyList);
					} else {
						onGetFeedbackReply(false, null);
					}
				} catch (Exception ex) {
					LogUtil.info(FeedbackReporter.this.toString(), "get feedback reply result, json data error");
					onGetFeedbackReply(false, null);
				}
			}

			@Override
			public void onFailure(String requestUrl, int statusCode, int errorCode, Throwable error) {
				LogUtil.info(FeedbackReporter.this, "get feedback reply result failed, code: %d", statusCode);
				onGetFeedbackReply(false, null);
			}
		});
	}

	private static void onGetFeedbackReply(boolean succ, List<UserReplyData> list) {
		NotificationCenter.INSTANCE.getObserver(SuggestionCallbacks.SuggestionListener.class).onGetSuggestionCallback(succ, list);
	}

	private List<DataItem> buildFeedbackParams(String content) {
		String feedbackJson = buildFeedbackJson(content);
		// Wraps the feedback JSON as the raw "data" value in an envelope holding appId and an
		// empty sign.
		String nyyData = String.format("{\"appId\":\"YOUR_APP_ID\",\"sign\":\"\",\"data\":%s}", feedbackJson);
		LogUtil.debug(this, "-- feedbackJson = %s-- ", nyyData);

		List<DataItem> params = new ArrayList<DataItem>();
		// The whole envelope travels as one string form field named "nyy"; submitFeedbackWithLog
		// may append a file item to this mutable list.
		DataItem nyyParam = new DataItem(DataItem.DataType.String, "nyy", nyyData);
		params.add(nyyParam);
		return params;
	}

	/**
	 * 组装 json
	 * @param content 反馈内容
	 * @return json 串
	 */
	private String buildFeedbackJson(String content) {
		String productVersion = AppInfo.getVersionName(getContext());
		String phoneModel = AppInfo.getPhoneModel();
		String osVersion = AppInfo.getOsVersion();
		String guid = AppInfo.getGuid(getContext());

		// 反馈内容需要转义后再放入 json
		String feedbackData = String.format("{\"reportType\":\"UFB\",\"productVer\":\"%s\"," +
				"\"uid\":\"%s\",\"phoneType\":\"%s\",\"osVer\":\"%s\",\"feedback\":%s, \"guid\":\"%s\"}",
				productVersion, (int) user.getUid(), phoneModel, osVersion, JSONObject.quote(content), guid);
		// Stays empty if the UTF-8 round trip throws, in which case an empty string is returned.
		String encodingData = "";
		try {
			encodingData = new String(feedbackData.getBytes("utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(this, "getFeedbackNyyData", e);
		}
		return encodingData;
	}

	/**
	 * 压缩文件
	 * @param sourceFile 源文件
	 * @param outputFile 压缩后的文件路径
	 * @return 是否成功
	 */
	private boolean gzipFile(File sourceFile, String outputFile) {
		// Returns false if any stream fails to open, or if reading, writing or finishing throws;
		// the caller uses this to decide whether to attach the file.
		boolean success = true;
		FileOutputStream outputStream = null;
		GZIPOutputStream gzipOutputStream = null;
		FileInputStream inputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile);
			gzipOutputStream = new GZIPOutputStream(outputStream);
			inputStream = new FileInputStream(sourceFile);

			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((len = inputStream.read(buffer)) > 0) {
				gzipOutputStream.write(buffer, 0, len);
			}
			// finish() writes the gzip trailer; without it the archive would be incomplete.
			gzipOutputStream.finish();
			gzipOutputStream.flush();
			gzipOutputStream.close();
			LogUtil.info(this, "%s is zipped to %s", sourceFile.getCanonicalPath(), outputFile);
		} catch (Exception ex) {
			LogUtil.error(this, "create zip file failed: %s", ex);
			success = false;
		} finally {
			// Runs on both paths and closes whatever was opened, skipping null streams, so a
			// failure partway through does not leave handles open.
			closeQuietly(gzipOutputStream);
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
		return success;
	}

	/**
	 * Swallows IOException after logging it, so cleanup never replaces the original error or
	 * return value.
	 */
	private void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ex) {
			LogUtil.error(this, "failed to close file: %s", ex);
		}
	}

	public void setUser(UserSession user) {
		this.user = user;
	}

	public void setLogConfig(LogConfig logConfig) {
		this.logConfig = logConfig;
	}
}
