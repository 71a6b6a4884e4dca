/*
 * Performs one HTTP connection per run and reports the outcome to a callback. run opens the
 * connection with short timeouts and lets the subclass configure it. It then reads the response
 * code and passes a wrapper over the live connection to the callback. An IOException goes to the
 * failure path instead. Cloning copies the request so a retry can repeat the same settings against
 * another URL.
 */
package com.yy.update.http;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.yy.update.http.HttpExecutor.ResponseCallback;
import com.yy.update.log.AppLog;

/**
 * 具体底层实现
 * 
 */
abstract class BaseRequest implements Cloneable, Runnable {

	/**
	 * Package-visible so a retry can point a cloned request at another address.
	 */
	String url;
	// HTTP 回调接口
	private ResponseCallback callback;

	// region copy
	
	@Override
	protected Object clone() {
		return cloneRequest();
	}

	public BaseRequest(String url) {
		this.url = url;
		this.callback = null;
	}

	// endregion

    final void setCallback(ResponseCallback c) {
        this.callback = c;
    }

	/**
	 * 检测HTTP回应的responseCode或IOException，通知回调成功/失败
	 */
	@Override
	public void run() {

		// Disconnected in finally, so the Response given to the callback is only usable while the
		// callback runs and must be read before it returns.
		HttpURLConnection connection = null; // MUST Release
		
		try {
			URL connectUrl = new URL(this.url);
			connection = (HttpURLConnection) connectUrl.openConnection();
			// 3000 ms limits apply both to connecting and to each read.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
            // API levels above 13 also send a Connection: close header, so the socket is not kept
            // alive after the request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                connection.setRequestProperty("Connection", "close");
            }

            // child class configure
			configure(connection);

			// configure runs first because subclasses may install the callback there. With no
			// callback, the response code is never requested.
			if (callback != null) {
				int responseCode = connection.getResponseCode();
				callback.onHttpConnectedSuccess(responseCode, new ConnectionResponse(connection));
			}
		} catch (IOException e) {

			AppLog.logError("Connected Error! Exceptioin:" + e.toString());
			if (callback != null) {
				callback.onHttpConnectedFailed(e.toString());
			}
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }
	}

	@Override
	public String toString() {
		return "url=" + this.url;
	}

    /**
     * Shallow copy through Object.clone, with fields copied by reference. Returns null if cloning
     * fails, a case callers check.
     */
    protected final BaseRequest cloneRequest() {
		BaseRequest r = null;
		try {
			r = (BaseRequest) super.clone();
		} catch (CloneNotSupportedException e) {
			// nothing
		}
		return r;
	}

    abstract void configure(HttpURLConnection connection);

    /**
     * Reads straight from the live connection on every call, without caching.
     */
    private static final class ConnectionResponse implements ResponseCallback.Response {
        private HttpURLConnection connection;

        public ConnectionResponse(HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public final int getResponseCode() throws IOException {
            return connection.getResponseCode();
        }

        @Override
        public final InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public final int getContentLength() {
            return connection.getContentLength();
        }
    }

}
