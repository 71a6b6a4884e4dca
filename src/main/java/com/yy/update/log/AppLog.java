package com.yy.update.log;

import com.yy.update.download.TaskExecutor;

/**
 * 只适用于当前SDK日志记录（不是一个通用类库）<br>
 * 没有提供崩溃日志捕获或统计上报的逻辑实现
 *
 */
public final class AppLog {
    /**
     * 写入信息日志(已格式化)
     * @param format - 字符串或格式
     * @param objects - 格式参数
     */
    public static void logInfo(String format, Object... objects) {
        LogBuffer.getInstance().write(LogPrinter.INFO, format, objects);
    }

    /**
     * 写入错误日志(已格式化)
     * @param format - 字符串或格式
     * @param objects - 格式参数
     */
    public static void logError(String format, Object... objects) {
         LogBuffer.getInstance().write(LogPrinter.ERROR, format, objects);
    }

    /**
     * 初始化
     * @param logDir - 自定义日志存放目录
     * @param printer - 日志打印器
     * @param executor - 线程执行器
     */
    public static void init(String logDir, LogPrinter printer, TaskExecutor executor) {
        LogBuffer.getInstance().setup(logDir, printer, executor);
    }
}
