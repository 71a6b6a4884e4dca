/*
 * Builds signed GET requests against a backend and hands each parsed JSON reply to a
 * ResultCallback. The target IP comes from a DNS lookup that currentHost runs on a background
 * thread, and until that lookup yields an address a random entry from a fixed list is used. The
 * Host header names the domestic or international domain according to AppModel. Failed or
 * unparseable replies reach the callback as Result.errorResult, and onMainThread reposts any
 * callback onto the main handler.
 */
package com.yy.pomodoro.appmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.mime.HttpClient;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.update.util.FileHasher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiRequester {

	/**
	 * Fallback addresses; one is picked at random per request while the matching DNS result is
	 * still null.
	 */
	private final List<String> domesticHosts = Arrays.asList("203.0.113.1", "203.0.113.2",
			"203.0.113.3", "203.0.113.4");
	private final List<String> internationalHosts = Arrays
			.asList("203.0.113.5", "203.0.113.6", "203.0.113.7", "203.0.113.5");
	private final String domesticDomain = "pd.service.example";
	private final String internationalDomain = "ipd.service.example";
	/**
	 * Written by the lookup thread that currentHost starts; each stays null until its domain
	 * resolves to at least one IPv4 address.
	 */
	private String domesticIp;
	private String internationalIp;

	private Header hostHeader = new BasicHeader("Host", domesticDomain);
	private final Random random = new Random(System.currentTimeMillis());
	private final String urlFormat = "http://%s/";
	private final int appId = 1002;
	private final ObjectMapper mapper = new ObjectMapper();

	public ApiRequester() {
		// Starts the DNS lookup early so later requests are more likely to find a resolved
		// address; the returned value is ignored.
		currentHost();
	}

	/**
	 * params must alternate String keys and values; with an odd count the URL ends at an empty
	 * sign and carries no data. The callback runs from the HttpClient listener unless it is
	 * wrapped with onMainThread.
	 */
	public final void request(final ResultCallback callback, final TypeReference typeRef,
			final String query, Object... params) {

		if (AppModel.INSTANCE.isInternational()) {
			hostHeader = new BasicHeader("Host", internationalDomain);
		} else {
			hostHeader = new BasicHeader("Host", domesticDomain);
		}
		String uri = buildUrl(query, params);
		LogUtil.info(this, "request url %s", uri);
		HttpClient.get(uri, new HttpClient.ResultListener() {
			@Override
			public void onResult(String url, boolean success, int code, String result) {
				LogUtil.info(this, "url:%s, code:%s ,result : %s", url, code, result);
				if (success) {
					try {
						Result jsonResult = (Result) mapper.readValue(result, typeRef);
						// A null parse result is replaced by a Result holding a Data with code 0
						// and an empty message, so the callback is not handed null here.
						if (jsonResult == null) {
							Data temp = new Data();
							temp.setCode(0);
							temp.setMessage("");
							jsonResult = new Result<Data>();
							jsonResult.setData(temp);
						}
						callback.onResult(jsonResult);
						LogUtil.verbose(this, "chatHttpServer jsonResult %s", jsonResult.toString());
						return;
					} catch (IOException e) {
						LogUtil.verbose(this, e);
					}
				}
				// Reached when the HTTP call fails or parsing throws IOException.
				callback.onResult(Result.errorResult(typeRef));
			}
		}, hostHeader);
	}

	private String buildUrl(String query, Object... params) {
		StringBuilder sb = new StringBuilder();
		String currentHost = currentHost();
		if (currentHost == null) {
			if (AppModel.INSTANCE.isInternational()) {
				currentHost = pickRandomIp(internationalHosts);
			} else {
				currentHost = pickRandomIp(domesticHosts);
			}
		}
		String uri = sb.append(String.format(urlFormat, currentHost)).append(query)
				.append("?appId=" + appId + "&sign=").toString();
		String currentTime = String.valueOf(System.currentTimeMillis());
		if (params.length % 2 == 0) {
			JSONObject json = new JSONObject();
			String key = "";
			for (int i = 0; i < params.length; i += 2) {
				// A pair that fails, such as a non-String key, is logged and skipped while the
				// other pairs are kept.
				try {
					key = (String) params[i];
					Object value = params[i + 1];
					// Empty lists are dropped; a list whose first element is a String or Integer
					// becomes a JSONArray directly, and any other list has each element written by
					// Jackson and reparsed as a JSONObject.
					if (value instanceof List) {
						// json的list形式
						@SuppressWarnings("rawtypes")
						List valueList = (List) value;
						if (valueList.size() > 0) {
							if (valueList.get(0) instanceof String
									|| valueList.get(0) instanceof Integer) {
								json.putOpt(key, new JSONArray(valueList));
							} else {
								JSONArray arr = new JSONArray();
								for (Object v : valueList) {
									arr.put(new JSONObject(mapper.writeValueAsString(v)));
								}
								json.putOpt(key, arr);
							}
						}
					} else {
						json.putOpt(key, value);
					}
				} catch (Exception e) {
					LogUtil.error(this, "getUrl error! %s ,params: %s", query, params, e);
				}
			}
			try {
				// The same timestamp is hashed with a fixed suffix for sign and sent inside data
				// as zxsn.
				String sign = FileHasher.hash(currentTime + "YOUR_SIGN_SALT");
				json.putOpt("zxsn", currentTime);
				uri += sign + "&data=" + URLEncoder.encode(json.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(this, "getUrl", e);
			} catch (Exception e) {
			}
		}
		return uri;
	}

	public final String currentHost() {
		LogUtil.debug(this, "two dns get ip: %s, %s", domesticIp, internationalIp);
		// Each call made while either address is still null starts another lookup thread; the
		// value returned is whatever is known now, possibly null, in which case buildUrl uses the
		// fixed lists.
		if (domesticIp == null || internationalIp == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.info(this, "start dns");
					if (domesticIp == null) {
						List<String> ips = resolveIps(domesticDomain);
						if (!EmptyCheck.isEmpty(ips)) {
							domesticIp = pickRandomIp(ips);
							LogUtil.info(this, "dns get ip: %s", domesticIp);
						}
					}

					if (internationalIp == null) {
						List<String> ips = resolveIps(internationalDomain);
						if (!EmptyCheck.isEmpty(ips)) {
							internationalIp = pickRandomIp(ips);
							LogUtil.info(this, "international dns get ip: %s", internationalIp);
						}
					}
					LogUtil.info(this, "end dns");
				}
			}).start();
		}
		return AppModel.INSTANCE.isInternational() ? internationalIp : domesticIp;
	}

	private List<String> resolveIps(String host) {
		List<String> result = new ArrayList<String>();
		// A literal IPv4 address, optionally with a port, is returned without a lookup.
		boolean isIp = host == null ? false : host
				.matches("(\\d{1,3}\\.){3}\\d{1,3}(:\\d{1,5})?");
		if (isIp) {
			result.add(host);
		} else {
			try {
				List<InetAddress> addrs = Arrays.asList(InetAddress.getAllByName(host));
				for (InetAddress addr : addrs) {
					byte[] ip = addr.getAddress();
					// Only 4-byte IPv4 addresses are kept; IPv6 results are skipped.
					if (ip.length != 4) {
						continue;
					}
					// Masking with 0xff turns each signed byte into 0-255; for example, byte -64
					// becomes 192.
					String myip = (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "."
							+ (ip[3] & 0xff);
					LogUtil.debug(this, "get domain name ip: %s", myip);
					result.add(myip);
				}
			} catch (UnknownHostException e) {
				LogUtil.error(this, "getInetAddress fail, %s", e);
			}
		}
		return result;
	}

	private String pickRandomIp(List<String> ips) {
		// The list must not be empty, since nextInt(0) throws IllegalArgumentException.
		int ipIndex = random.nextInt(ips.size());
		return ips.get(ipIndex);
	}

	/**
	 * The backend answers on an HTTP thread; a model whose state and screens live on the main
	 * thread wraps its callback in this so each answer is handled there.
	 */
	public static <T extends Data> ResultCallback<T> onMainThread(
			final ResultCallback<T> callback) {
		return new ResultCallback<T>() {
			@Override
			public void onResult(final Result<T> result) {
				AppModel.INSTANCE.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		};
	}

	public interface ResultCallback<T extends Data> {
		void onResult(Result<T> result);
	}
}
