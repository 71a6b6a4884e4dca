package com.yy.androidlib.util.log;

/**
 * Tells where the log is kept. The file logger (Logger) is one; readers such as the feedback
 * upload take the log file's path from getLogOptions().
 */
public interface LogConfig {

    LogOptions getLogOptions();

    class LogOptions {
        /** Full path of the log file. */
        public String logFilePath;
        public int logLevel;
    }
}
