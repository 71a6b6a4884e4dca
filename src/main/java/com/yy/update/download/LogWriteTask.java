/*
 * Appends a batch of log lines to appupdatelog.txt in a given directory, and is meant to run off
 * the caller's thread. The constructor copies the given list into its own LinkedList, so later
 * changes to the caller's list do not change what run writes. run creates the directory and the
 * file when they are missing, writes one line per entry, and ignores any exception.
 */
package com.yy.update.download;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务线程，存储日志信息到文件
 */
final class LogWriteTask implements Runnable {

    private String logDir;

    private List<String> lines;

    public LogWriteTask(String logDir, List<String> lines) {
        this.logDir = logDir;
        this.lines = new LinkedList<>();
        this.lines.addAll(lines);
    }

    @Override
    public final void run() {
        File destDir = new File(this.logDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File logFile = new File(logDir, "appupdatelog.txt");
        BufferedWriter bw = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            bw = new BufferedWriter(new FileWriter(logFile, true));

            // 写一行
            for (String item : this.lines) {
                bw.write(item);
                bw.newLine();
            }
        } catch (Exception ex) {
            // nothing to do
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                    // nothing to do
                }
            }
        }
    }
}
