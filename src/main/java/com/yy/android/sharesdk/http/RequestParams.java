/*
 * Holds request parameters as key/value strings and serializes them into a sorted "k=v&" string,
 * which HttpTask uses both as a GET query and as the source of POST form fields.
 */
package com.yy.android.sharesdk.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求参数
 */
public class RequestParams {

	private static final String TAG = RequestParams.class.getClass().getSimpleName();

	private Map<String, String> values = new HashMap<String, String>();

	public Bitmap bitmap = null;

	@Override
	public String toString() {
		List<String> keys = new ArrayList<String>();
		for (String key : values.keySet()) {
			keys.add(key);
		}
		if (keys.size() == 0) {
			return "";
		}
		Collections.sort(keys, new Comparator<String>(){
			@Override
			public int compare(final String lhs, final String rhs) {
				return lhs.compareTo(rhs) > 0 ? 1 : (lhs.compareTo(rhs) < 0 ? -1 : 0);
			}});
		StringBuffer sbbuffer = new StringBuffer();
		for (String key : keys) {
			String value = values.get(key);

			// Keys with null or empty values are skipped and every kept pair ends with '&', so
			// {b=2, a=1, c=""} gives "a=1&b=2&". Values are written as given, without URL
			// encoding.
			if (!TextUtils.isEmpty(value)) {
				sbbuffer.append(key);
				sbbuffer.append("=");
				sbbuffer.append(value);
				sbbuffer.append("&");
			}
		}
		// Line breaks are removed from the whole string, keys and values alike.
		return sbbuffer.toString().replaceAll("\n", "").replaceAll("\r", "");
	}
}
