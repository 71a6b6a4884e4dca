/*
 * Holds the platform file and line separators, plus a close helper that ignores null and swallows
 * IOException.
 */
package com.yy.pomodoro.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

/**
 * 文件工具类
 */
public final class FileUtils {
    public static final char SEPARATOR_CHAR = File.separatorChar;
    public static final String LINE_SEPARATOR = getSystemNewLine();


    private static String getSystemNewLine() {
        StringWriter sw = new StringWriter(4);
        PrintWriter pw = new PrintWriter(sw);
        // println with no text writes exactly the platform line separator, so the buffer holds
        // only that.
        pw.println();
        return sw.toString();
    }


    public static void closeQuietly(RandomAccessFile output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {

        }
    }
}
