/*
 * Holds one append-mode writer per instance, opened by start and closed by stop. write checks the
 * level without a lock, prints each passing line to logcat, then appends to the file under the
 * instance lock, so lines written by one instance from several threads do not interleave.
 * getLogOptions reports the file path and level to readers. The static methods only forward to
 * LogUtil, so they reach whichever Logger was set there, not necessarily this one.
 */
package com.yy.androidlib.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File logger: started once with a folder and a Config, it appends each line at or above the
 * configured level to folder/logFileName (and to logcat). The static methods are the same
 * facade as LogUtil.
 */
public class Logger implements LogConfig {

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    /**
     * Indexed by level constant, so the constants must stay 0 to 4 in this order.
     */
    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};

    public static class Config {
        public String logFileName = "logs.txt";
        /** Lines below this level are dropped. */
        public int logLevel = DEBUG;
        /** When true nothing is written to the file; lines go to logcat only. */
        public boolean memoryLog;
    }

    public static class LogFileInfo {
        public String path;
    }

    private final String dir;
    private final Config config;
    private String tag = "Logger";
    private Writer writer;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized block in write.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public Logger(String dir, Config config) {
        this.dir = dir;
        // A null config means defaults: logs.txt, DEBUG level, file writing on.
        this.config = config == null ? new Config() : config;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** Opens the log file for appending (creating the folder). A failure leaves logcat only. */
    public synchronized void start() {
        // Calling start twice keeps the first writer; with memoryLog set no file is ever opened.
        if (writer != null || config.memoryLog) {
            return;
        }
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The true flag opens in append mode, so lines from earlier runs stay in the file.
            writer = new FileWriter(new File(folder, config.logFileName), true);
        } catch (IOException e) {
            Log.e(tag, "can not open log file in " + dir, e);
            writer = null;
        }
    }

    public synchronized void stop() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    public LogFileInfo getLogFileInfo() {
        LogFileInfo info = new LogFileInfo();
        // Built from dir and the file name even when memoryLog is set or start failed, so the path
        // may not exist.
        info.path = dir + File.separator + config.logFileName;
        return info;
    }

    @Override
    public LogOptions getLogOptions() {
        LogOptions options = new LogOptions();
        options.logFilePath = getLogFileInfo().path;
        options.logLevel = config.logLevel;
        return options;
    }

    /** Writes one line if level is at or above the configured level. */
    public void write(int level, String from, String message) {
        if (level < config.logLevel) {
            return;
        }
        // Clamps levels outside 0..4 so LEVEL_NAMES can be indexed: 7 becomes ERROR, -2 becomes
        // VERBOSE.
        int index = Math.max(VERBOSE, Math.min(ERROR, level));
        String text = from + ": " + message;
        // Logcat gets the line before the file, whether or not a writer is open.
        Log.println(androidPriority(index), tag, text);
        synchronized (this) {
            // Checked under the lock because stop may close and null the writer from another
            // thread.
            if (writer == null) {
                return;
            }
            try {
                writer.write(timeFormat.format(new Date()) + " " + LEVEL_NAMES[index] + "/" + tag + " ["
                        + Thread.currentThread().getName() + "] " + text + "\n");
                // Flushing after each line keeps the file current if the process dies, at the cost
                // of one disk write per line.
                writer.flush();
            } catch (IOException e) {
                Log.e(tag, "write log failed", e);
            }
        }
    }

    private static int androidPriority(int level) {
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }

    public static void verbose(Object tag, Object format, Object... args) {
        LogUtil.verbose(tag, format, args);
    }

    public static void debug(Object tag, Object format, Object... args) {
        LogUtil.debug(tag, format, args);
    }

    public static void d(Object tag, Object format, Object... args) {
        LogUtil.debug(tag, format, args);
    }

    public static void info(Object tag, Object format, Object... args) {
        LogUtil.info(tag, format, args);
    }

    public static void i(Object tag, Object format, Object... args) {
        LogUtil.info(tag, format, args);
    }

    public static void warn(Object tag, Object format, Object... args) {
        LogUtil.warn(tag, format, args);
    }

    public static void error(Object tag, Object format, Object... args) {
        LogUtil.error(tag, format, args);
    }

    public static void e(Object tag, Object format, Object... args) {
        LogUtil.error(tag, format, args);
    }

    public static void log(Object tag, Object format, Object... args) {
        LogUtil.info(tag, format, args);
    }

    public static void logError(Object tag, Object format, Object... args) {
        LogUtil.error(tag, format, args);
    }

    public static String getStackTrace(Throwable t) {
        return LogUtil.getStackTrace(t);
    }
}
