/*
 * A static logging facade. Each level method passes the format and arguments to LogUtil, and the
 * aliases (short names, log, exception, logException) call those level methods, so a change to a
 * level method reaches all its aliases. Throwables and stack-frame arrays are turned into text
 * before they are logged. getTrace and getCallerInfo read the current thread's stack at fixed
 * frame positions, so they must be called directly by the method whose callers are wanted; calling
 * through another wrapper shifts the result.
 */
package com.duowan.mobile.utils;

import com.yy.androidlib.util.log.LogUtil;

/**
 * The SDK's log calls, sent to the app's one logger (androidlib LogUtil). The short forms
 * i/d/w/e/v are the same as info/debug/warn/error/verbose. Nothing is buffered here, so the
 * crash hooks have nothing to flush.
 */
public final class Logger {

    private Logger() {
    }

    public static void verbose(Object tag, String format, Object... args) {
        LogUtil.verbose(tag, format, args);
    }

    public static void debug(Object tag, String format, Object... args) {
        LogUtil.debug(tag, format, args);
    }

    public static void info(Object tag, String format, Object... args) {
        LogUtil.info(tag, format, args);
    }

    public static void warn(Object tag, String format, Object... args) {
        LogUtil.warn(tag, format, args);
    }

    public static void error(Object tag, String format, Object... args) {
        LogUtil.error(tag, format, args);
    }

    public static void error(Object tag, Throwable t) {
        // The stack trace goes in as the argument of "%s", so a % inside it is not read as a
        // format specifier.
        LogUtil.error(tag, "%s", getStackTrace(t));
    }

    public static void v(Object tag, String format, Object... args) {
        verbose(tag, format, args);
    }

    public static void v(Object tag, Throwable t) {
        verbose(tag, "%s", getStackTrace(t));
    }

    public static void d(Object tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void i(Object tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void w(Object tag, String format, Object... args) {
        warn(tag, format, args);
    }

    public static void e(Object tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void log(Object tag, String format, Object... args) {
        // log writes at debug level.
        debug(tag, format, args);
    }

    public static void exception(Object tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(Object tag, Throwable t) {
        error(tag, t);
    }

    public static void logStackTrace(StackTraceElement[] trace, String tag) {
        StringBuilder sb = new StringBuilder();
        if (trace != null) {
            for (StackTraceElement element : trace) {
                // Each frame goes on its own line prefixed "\tat "; a null array logs an empty
                // string.
                sb.append("\tat ").append(element).append('\n');
            }
        }
        error(tag, "%s", sb);
    }

    public static String getStackTrace(Throwable t) {
        return LogUtil.getStackTrace(t);
    }

    /**
     * The calling thread's stack below this method and its caller.
     */
    public static String getTrace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Starting at 3 skips a fixed number of top frames, so the frames dropped depend on the
        // call depth to this method.
        for (int i = 3; i < trace.length; i++) {
            sb.append(trace[i]).append('\n');
        }
        return sb.toString();
    }

    /**
     * The method that called the caller of this method, as "Class.method(File:line)".
     */
    public static String getCallerInfo() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Takes the fifth frame; on a stack with fewer than five frames it returns "" instead of
        // going out of range.
        return trace.length > 4 ? trace[4].toString() : "";
    }

    /**
     * Returns at once, so callers can invoke it before a crash with no effect.
     */
    public static void prepareForCrash() {
    }

    public static void prepareForDelegatedCrash() {
    }
}
