/*
 * Fetches the current activity status and passes it to GoddessActCallback observers. Without a
 * network, loadActivity resets actData to an empty ActData and reports it at once. Otherwise it
 * sends an HTTP GET that carries the app channel and reports from the result listener. On success
 * the body is parsed as Result<ActData> and its data replaces actData. After an HTTP failure or a
 * parse error the previous actData stays as it was and is still broadcast, so observers get a
 * callback in both cases.
 */
package com.yy.pomodoro.appmodel.schedule;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.AppInfo;
import com.yy.androidlib.util.network.NetworkUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class ActivityStatusLoader extends AppModule {

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Sent with each request as an explicit Host header.
	 */
	private final Header hostHeader = new BasicHeader("Host", "events.service.example");

	public ActData actData = new ActData();

	public final void loadActivity() {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			actData = new ActData();
			NotificationCenter.INSTANCE.getObserver(ScheduleCallbacks.GoddessActCallback.class).onGoddessStatusAct(actData);
			return;
		}
		
		String url = "http://events.service.example/zx/calGate?channel=" + AppInfo.getChannel(getContext());
		HttpClient.get(url,
				new HttpClient.ResultListener() {
					@Override
					@SuppressWarnings("unchecked")
					public final void onResult(String url, boolean success,
							int statusCode, String response) {
						LogUtil.debug(this,
								"url:%s, code:%s ,result : %s", url,
								statusCode, response);
						if (success) {
							try {
								final Result<ActData> jsonResult = mapper.readValue(
										response,
										new TypeReference<Result<ActData>>() {
										});
								actData = jsonResult.getData();
								LogUtil.debug(this,
										"chatHttpServer jsonResult %s",
										jsonResult.toString());
							} catch (IOException e) {
								// ignore it;
							}
						}
						NotificationCenter.INSTANCE
						.getObserver(ScheduleCallbacks.GoddessActCallback.class)
						.onGoddessStatusAct(actData);
					}
				}, hostHeader);
	}
}
