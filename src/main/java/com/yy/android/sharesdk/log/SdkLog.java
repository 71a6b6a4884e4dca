/*
 * A thin wrapper over android.util.Log that formats the message and, for INFO and above, also
 * queues it in FileLogger as "tag,message".
 */
package com.yy.android.sharesdk.log;

import android.text.TextUtils;
import android.util.Log;

/*
 * 封装log打印
 */
public final class SdkLog {

	public static void debug(String tag, String message, Object... params) {
		print(Log.DEBUG, tag, message, params);
	}

	public static void info(String tag, String message, Object... params) {
		print(Log.INFO, tag, message, params);
	}

	public static void warn(String tag, String message, Object... params) {
		print(Log.WARN, tag, message, params);
	}

	public static void error(String tag, String message, Object... params) {
		print(Log.ERROR, tag, message, params);
	}

	private static void print(int priority, String tag, String message, Object... options) {
		// String.format runs only when arguments are given, so a message with a literal '%' and no
		// arguments prints as is. A null message becomes empty.
		if (options.length > 0) {
			message = String.format(message, options);
		}
		if (TextUtils.isEmpty(message)) {
			message = "";
		}
		Log.println(priority, tag, message);
		// 除了debug以外，其它级别的都保存到文件
		if (priority > Log.DEBUG) {
			FileLogger.INSTANCE.addEntry(String.format("%s,%s", tag, message));
		}
	}
}
