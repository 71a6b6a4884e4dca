/*
 * Fetches the banner activity list from an HTTP endpoint, keeps the last raw response and its
 * parsed data, and passes the data to BannerActCallback observers. Without a network connection,
 * it clears the cache and sends an empty banner list at once. Otherwise it sends a signed GET
 * request with an explicit Host header. It reuses the parsed data when the body matches the
 * previous one, and parses Result<BannerActData> otherwise. Observers are called on every path:
 * after an incomplete request or a parse failure, they get whatever bannerData holds at that
 * moment.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.callback.ActQueryCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.BannerActData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.AppInfo;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.update.util.FileHasher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class BannerActModel extends AppModule {
	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Host header sent with every banner request.
	 */
	private final Header hostHeader = new BasicHeader(HTTP.TARGET_HOST,
			"activity.example");
	
	/**
	 * Replaced as a whole on each successful parse, and never modified in place; observers receive
	 * this reference.
	 */
	public BannerActData bannerData = new BannerActData();
	/**
	 * Raw body of the last successfully parsed response, used to skip parsing when an identical
	 * body arrives.
	 */
	public String lastResponse;

	public final void queryBanner() {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			// Clearing lastResponse forces the next online response to be parsed, even if it
			// matches the one before.
			lastResponse = null;
			bannerData = new BannerActData();
			// An empty list rather than null is set, so observers get a list they can iterate.
			bannerData.banner = new ArrayList<>();
			NotificationCenter.INSTANCE
					.getObserver(ActQueryCallbacks.BannerActCallback.class).onQueryBannerActAck(
							bannerData);
		} else {
			String queryUrl = buildQueryUrl(
					"http://activity.example/zx/banner?",
					AppInfo.getChannel(getContext()));
			LogUtil.info(this, "banner act query url:" + queryUrl);
			HttpClient.get(queryUrl, new HttpClient.ResultListener() {
				@Override
				public void onResult(String url, boolean complete, int code,
						String result) {
					LogUtil.debug(this,
							"banner act query url:%s, code:%s ,result : %s",
							url, code, result);
					// If the request did not complete, parsing is skipped and observers get the
					// previous bannerData.
					if (complete) {
						try {
							// unchanged response: reuse the already parsed data
							if (!EmptyCheck.isEmpty(lastResponse) && lastResponse.equals(result)) {
								NotificationCenter.INSTANCE
										.getObserver(ActQueryCallbacks.BannerActCallback.class).onQueryBannerActAck(
												bannerData);
								return;
							}
							Result<BannerActData> jsonResult = mapper.readValue(
									result,
									new TypeReference<Result<BannerActData>>() {
									});
							bannerData = jsonResult.getData();
							lastResponse = result;
							LogUtil.debug(this, "chatHttpServer jsonResult %s",
									jsonResult.toString());
						} catch (IOException e) {
							// On a parse error, both bannerData and lastResponse keep their
							// earlier values, and the notification below still runs.
							LogUtil.error(this, "banner act parse error: %s, result: %s", e, result);
						}
					}
					NotificationCenter.INSTANCE
							.getObserver(ActQueryCallbacks.BannerActCallback.class).onQueryBannerActAck(
									bannerData);
				}

			}, hostHeader);
		}
	}

	/**
	 * Appends the channel, a fixed appId, and a sign equal to the MD5 of the current millisecond
	 * timestamp plus a fixed salt. It then appends data, which is the URL-encoded JSON {"zxsn":
	 * timestamp, "channel": channel}. For channel c and time t the result is url +
	 * "channel=c&appId=…&sign=" + md5(t + salt) + "&data=" + encode({"zxsn":"t","channel":"c"}).
	 */
	private static String buildQueryUrl(String url, String channel) {
		StringBuffer sb = new StringBuffer(url);
		sb.append("channel=");
		sb.append(channel);
		sb.append("&appId=YOUR_APP_ID&sign=");
		String timestamp = String.valueOf(System.currentTimeMillis());
		try {
			// If hashing or building the JSON throws, the exception is swallowed and the URL
			// returned ends at "sign=".
			String md5 = FileHasher.md5(timestamp + "YOUR_SIGN_SALT");
			JSONObject obj = new JSONObject();
			obj.putOpt("zxsn", timestamp);
			obj.putOpt("channel", channel);
			sb.append(md5);
			sb.append("&data=");
			sb.append(URLEncoder.encode(obj.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}
		return sb.toString();
	}
}
