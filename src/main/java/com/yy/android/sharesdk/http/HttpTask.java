/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the outcome to an
 * HttpCallback on the UI thread. doInBackground builds a new client and turns the RequestParams
 * string into either a query string or a form body. When the status is 200, the subclass's
 * parseResponse turns the body into a result object. A null result, whether from another status,
 * an exception or the parser, is reported as an error, and both completion paths tell
 * HttpTaskQueue the task is done so it can start a waiting one.
 */
package com.yy.android.sharesdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 通用的HTTP请求基类。不能就此使用，需要继承才能使用。
 */
public abstract class HttpTask extends AsyncTask<Void, Integer, Object> {

	protected String tag = null;

	protected int port = 8088;

	protected String url = null;

	protected String httpMethod = null;

	protected RequestParams params = new RequestParams();

	protected HttpCallback callback = null;

	private int state = -1;

	/**
	 * 由子类实现如何处理解析数据
	 */
	protected abstract Object parseResponse(InputStream in) throws IOException;

	@Override
	protected Object doInBackground(Void... arg0) {
		return doRequest();
	}

	public final void cancel() {
		state = 1;
	}

	private static String urlDecode(String value) {
		try {
			// A null value decodes to the empty string; otherwise '+' becomes a space and %XX
			// escapes are read as UTF-8 bytes.
			return value == null ? "" : URLDecoder.decode(value, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch is not expected to run.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Every failure is caught and turns into a null return, and the client's connection manager is
	 * shut down in all cases so no pooled connections outlive the call.
	 */
	private Object doRequest() {
		HttpClient client = null;
		Object ret = null;
		try {
			/**
			 * 创建一个{@link HttpClient}
			 */
			client = createHttpClient();

			HttpUriRequest request = null;
			if (httpMethod.equals("GET")) {
				// params.toString() ends with '&' when non-empty, so the last character is
				// dropped: {a=1, b=2} makes url become url + "?a=1&b=2".
				if (!TextUtils.isEmpty(params.toString())) {
					url += "?" + params.toString().substring(0, params.toString().length() - 1);
				}
				request = new HttpGet(url);
			} else if (httpMethod.equals("POST")) {
				List<NameValuePair> formPairs = new ArrayList<NameValuePair>();
				request = new HttpPost(url);
				String query = params.toString();

				// The serialized string is split back into pairs; each value is URL-decoded here
				// because UrlEncodedFormEntity encodes it again with UTF-8.
				if (query != null && !query.equals("")) {
					String[] keyValues = query.split("&");
					for (String keyValue : keyValues) {
						if (keyValue != null && !keyValue.equals("")) {
							int index = keyValue.indexOf("=");
							if (index >= 0) {
								// A pair keeps its value only when '=' splits it into exactly two
								// parts, so "k=" or "k=a=b" is sent with an empty value.
								String[] keyValueItem = keyValue.split("=");
								String value = "";
								if (keyValueItem.length == 2) {
									value = keyValueItem[1];
									value = urlDecode(value);
								}
								NameValuePair tempPair = new BasicNameValuePair(keyValueItem[0], value);
								formPairs.add(tempPair);
							}
						}
					}
				}
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(formPairs, "UTF-8"));
			} else {
				// Any method other than exactly "GET" or "POST" (a null httpMethod included) ends
				// in the catch below, giving a null result that is reported as an error.
				throw new Exception("unrecognized http method");
			}
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			HttpResponse response = client.execute(request);
			// Only status 200 is parsed; any other status leaves ret null, so onPostExecute
			// reports an error.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				ret = parseResponse(in);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Object results) {
		// Null stands for every failure in doRequest as well as a parser that returns null, all
		// mapped to the single message "exception".
		if (results != null) {
			callback.onResult(results);
		} else {
			callback.onError("exception");
		}
		// Removes this task from the queue's running list, which may start one pending task.
		HttpTaskQueue.getInstance().onTaskFinished(this);
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute when the AsyncTask was cancelled; the queue is still
		// notified so the slot is freed.
		if (callback != null) {
			callback.onError("Cancel");
		}
		HttpTaskQueue.getInstance().onTaskFinished(this);
	}

	/**
	 * 创建一个{@link HttpClient}，https使用系统默认的证书及主机名校验
	 */
	private static HttpClient createHttpClient() {
		// The empty default-type KeyStore is what the Apache factory constructor needs; the
		// sockets themselves come from TlsSocketFactory's own TLS context.
		SSLSocketFactory factory = null;
		KeyStore trustStore = null;
		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			trustStore = null;
		}
		if (trustStore != null) {
			try {
				// load(null, null) initialises an empty store, since a KeyStore must be loaded
				// before use.
				trustStore.load(null, null);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				factory = new TlsSocketFactory(trustStore);
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}

			// If any step failed, factory stays null and no https scheme is registered, so an
			// https URL fails in execute and the task reports an error.
			if (factory != null) {
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			}
		}

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if (factory != null) {
			registry.register(new Scheme("https", factory, 443));
		}
		// 超时设置
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		// These calls change the same params object that the client receives below, so the
		// effective connect timeout becomes 5 s and the read timeout stays 10 s.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		return new DefaultHttpClient(manager, params);
	}
}
