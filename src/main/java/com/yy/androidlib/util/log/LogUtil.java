/*
 * Every level method funnels into write, which first turns the tag into a name and the format and
 * args into one text, then reads the shared logger field once and hands the line to it or to
 * logcat. The logger can be swapped at any time from any thread; a line already being written
 * keeps the instance it read.
 */
package com.yy.androidlib.util.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

/**
 * Static log facade. The tag may be any object (its class's simple name is used, a String is
 * used as is); the message is a format string filled with args, and a Throwable message or last
 * arg adds its stack trace. Lines go to the Logger set by setLogger (its file and level), or to
 * logcat before one is set.
 */
public final class LogUtil {

    /**
     * Volatile so a logger set on one thread is seen by writers on others; null means logcat.
     */
    private static volatile Logger logger;

    private LogUtil() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void verbose(Object tag, Object format, Object... args) {
        write(Logger.VERBOSE, tag, format, args);
    }

    public static void debug(Object tag, Object format, Object... args) {
        write(Logger.DEBUG, tag, format, args);
    }

    public static void d(Object tag, Object format, Object... args) {
        write(Logger.DEBUG, tag, format, args);
    }

    public static void info(Object tag, Object format, Object... args) {
        write(Logger.INFO, tag, format, args);
    }

    public static void i(Object tag, Object format, Object... args) {
        write(Logger.INFO, tag, format, args);
    }

    public static void log(Object tag, Object format, Object... args) {
        write(Logger.INFO, tag, format, args);
    }

    public static void warn(Object tag, Object format, Object... args) {
        write(Logger.WARN, tag, format, args);
    }

    public static void error(Object tag, Object format, Object... args) {
        write(Logger.ERROR, tag, format, args);
    }

    public static void e(Object tag, Object format, Object... args) {
        write(Logger.ERROR, tag, format, args);
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Examples: "Net" stays "Net", String.class gives "String", and an instance of an anonymous
     * class has an empty simple name, so its full binary name such as "com.x.Foo$1" is used.
     */
    static String tagName(Object tag) {
        if (tag == null) {
            return "null";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        String name = tag.getClass().getSimpleName();
        return name.length() == 0 ? tag.getClass().getName() : name;
    }

    static String message(Object format, Object... args) {
        if (format instanceof Throwable) {
            return getStackTrace((Throwable) format);
        }
        String text = String.valueOf(format);
        // Formatting is skipped when there are no args, so a message holding "%" with no args is
        // written as is.
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (IllegalFormatException e) {
                // A bad pattern falls back to appending each arg after a space, e.g. ("got %d",
                // "x") gives "got %d x".
                StringBuilder sb = new StringBuilder(text);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                text = sb.toString();
            }
            // A trailing Throwable is appended after formatting, so it can also fill a %s in the
            // pattern and appear twice.
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                text = text + "\n" + getStackTrace((Throwable) last);
            }
        }
        return text;
    }

    private static void write(int level, Object tag, Object format, Object... args) {
        String from = tagName(tag);
        String text = message(format, args);
        Logger l = logger;
        if (l != null) {
            l.write(level, from, text);
        } else {
            // With no logger set, nothing is filtered by level; VERBOSE and DEBUG both print at
            // Log.DEBUG.
            Log.println(level >= Logger.ERROR ? Log.ERROR : level >= Logger.WARN ? Log.WARN
                    : level >= Logger.INFO ? Log.INFO : Log.DEBUG, from, text);
        }
    }
}
