package com.yy.update.log;

/**
 * 日志打印器
 */
public interface LogPrinter {
	/**
	 * debug level
	 */
	public static final int DEBUG = 3;
	/**
	 * info level
	 */
	public static final int INFO = 4;
	/**
	 * warning level
	 */
	public static final int WARN = 5;
	/**
	 * error level
	 */
	public static final int ERROR = 6;
	
	/**
	 * 打印日志
	 * @param level - 日志级别
	 * @param s - 字符串或格式
	 * @param objects - 格式参数
	 */
	public void log(int level, String s, Object... objects);
}
