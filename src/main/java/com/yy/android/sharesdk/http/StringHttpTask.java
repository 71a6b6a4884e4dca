/*
 * An HttpTask subclass whose result is the response body as a single String, read line by line.
 */
package com.yy.android.sharesdk.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringHttpTask extends HttpTask {

	private static final String TAG = StringHttpTask.class.getClass().getSimpleName();

	private Integer flag = 0;

	public StringHttpTask(String aUrl, String aHttpMethod, Integer aFlag, HttpCallback aCallback) {
		this.url = aUrl;
		this.callback = aCallback;
		this.flag = aFlag;
		this.httpMethod = aHttpMethod;
	}

	@Override
	protected final Object parseResponse(InputStream in) throws IOException {
		/*
		 * 将Inputstream转化成String
		 */
		String result = null;
		// Lines are joined with no separator because readLine drops the line terminators, so
		// "a\nb" becomes "ab". Bytes are decoded with the platform default charset, and a null
		// stream yields null, which HttpTask reports as an error.
		if (in != null) {
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(reader);
			StringBuffer buffer = new StringBuffer();
			String line = null;
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
			bufReader.close();
			reader.close();
			if (flag == 0) {
				result = buffer.toString();
			} else {
				result = buffer.toString();
			}
		}
		return result;
	}
}
