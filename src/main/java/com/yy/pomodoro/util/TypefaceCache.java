/*
 * Loads each font from assets once per file name and keeps it in a shared table; the check and the
 * load happen under one lock, so concurrent callers never load the same name twice.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.graphics.Typeface;

import com.yy.androidlib.util.log.LogUtil;

import java.util.Hashtable;

public final class TypefaceCache {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface getTypeface(Context context, String fileName) {
		synchronized (cache) {
			if (!cache.containsKey(fileName)) {
				try {
					Typeface t = Typeface.createFromAsset(context.getAssets(), fileName);
					cache.put(fileName, t);
				} catch (Exception ex) {
					LogUtil.e("Typefaces", "Could not get typeface '" + fileName + "' because "
							+ ex.getMessage());
					// Failures are not cached, so a later call retries the load.
					return null;
				}
			}
			return cache.get(fileName);
		}
	}
}
