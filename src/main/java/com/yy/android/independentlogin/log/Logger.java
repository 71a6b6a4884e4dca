/*
 * Formats a message only when arguments are given and prints it to logcat only while LoginConfig's
 * switch is on. Error-level messages also go to LogFileWriter as "tag,message"; info messages
 * never reach the file.
 */
package com.yy.android.independentlogin.log;

import android.util.Log;

import com.yy.android.independentlogin.LoginConfig;

public final class Logger
{
	public static void info(String tag, String message, Object... args)
	{
		print(Log.INFO, tag, message, args);
	}

	public static void error(String tag, String message, Object... args)
	{
		print(Log.ERROR, tag, message, args);
	}

	private static void print(final int priority, String tag, String message, Object... args)
	{
		if (args.length > 0)
		{
			message = String.format(message, args);
		}
		if (LoginConfig.INSTANCE.isIpSwitchEnabled())
		{
			Log.println(priority, tag, message);
		}
		if (priority > Log.WARN)
		{
			LogFileWriter.INSTANCE.appendLog(String.format("%s,%s", tag, message));
		}
	}
}
