/*
 * Process-wide log sink used by AppLog. write either passes the message to an installed
 * LogPrinter, or formats it, prints it to logcat under the tag AppUpdate and appends a timestamped
 * copy to an in-memory list. Once that list holds 50 or more entries and an executor is set, write
 * builds a writer task from the list and submits it to the executor. setup supplies the directory,
 * the printer and the executor.
 */
package com.yy.update.log;

import android.util.Log;

import com.yy.update.download.TaskExecutor;
import com.yy.update.download.TaskFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class LogBuffer {

    private static final LogBuffer instance = new LogBuffer();

    /**
     * 日志缓存每达到50条，进行一次日志存储到文件操作
     */
    private static final int LOG_BUFFER_SIZE = 50;

    /**
     * 保存的所有日志信息
     */
    private List<String> logLines;

    /**
     * 存储文件目录
     */
    private String logDir;

    /**
     * 供桥接外接日志工具类使用
     */
    private LogPrinter printer;

    /**
     * 异步线程任务执行器
     */
    private TaskExecutor executor;

    /**
     * 时间格式化对象
     */
    private SimpleDateFormat timeFormat;

    public static LogBuffer getInstance() {
        return instance;
    }
    private LogBuffer() {
        super();
        logLines = new LinkedList<String>();
        // SimpleDateFormat is not thread-safe, so it is only used inside the block synchronized on
        // logLines.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * init
     * @param logDir - 自定义日志存放目录
     * @param printer - 日志打印器
     * @param executor - 线程执行器
     */
    public final void setup(String logDir, LogPrinter printer, TaskExecutor executor) {
        this.logDir = logDir;
        this.executor = executor;
        this.printer = printer;
    }

    /**
     * 写入一条日志
     */
    public final void write(int logLevel, String formatMsg, Object... args) {
        if (printer != null) {
            printer.log(logLevel, formatMsg, args);
        } else {
            // Formatting happens only when arguments are given, so a message containing '%' with
            // no arguments is printed unchanged.
            if (args.length > 0) {
                formatMsg = String.format(formatMsg, args);
            }
            Log.println(logLevel, "AppUpdate", formatMsg);
            synchronized (logLines) {
                formatMsg = String.format("%s %s", timeFormat.format(new Date()), formatMsg);
                logLines.add(formatMsg);
            }
            if (logLines.size() >= LOG_BUFFER_SIZE) {
                if (printer == null && !logLines.isEmpty() && executor != null) {
                    Runnable task;
                    synchronized (logLines) {
                        // The task is created and submitted while holding the list's lock, so no
                        // other write adds a line during the hand-off.
                        task = TaskFactory.createLogWriter(logDir, logLines);
                        executor.executeTask(task);
                    }
                }
            }
        }
    }
}
