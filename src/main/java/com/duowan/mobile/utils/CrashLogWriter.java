/*
 * Writes one crash report file: write creates the folder if it is missing, opens the file named by
 * CrashGuard's log paths, and writes a timestamp line and then the report in UTF-8. getDefaultDir
 * gives the usual base directory.
 */
package com.duowan.mobile.utils;

import com.duowan.mobile.net.CrashGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash reports to <dir>/<folder>/<CrashGuard's crash file name>, each under a time line.
 */
public final class CrashLogWriter {

    private CrashLogWriter() {
    }

    /**
     * The SDK's folder on external storage.
     */
    public static String getDefaultDir() {
        return MimeTypes.getExternalStorageDir();
    }

    public static void write(String dir, String folder, String report, boolean append, long time) throws IOException {
        File folderFile = new File(dir, folder);
        // Fails only when the folder is still not a directory after mkdirs.
        if (!folderFile.isDirectory() && !folderFile.mkdirs()) {
            throw new IOException("cannot create " + folderFile);
        }
        File file = new File(folderFile, CrashGuard.getInstance().getLogPaths().getCrashFileName());
        // With append false, the file is truncated and keeps only this report.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
        try {
            // Millisecond timestamp, formatted in the default time zone.
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
            writer.write(stamp);
            writer.write('\n');
            // A null report writes an empty line, so the timestamp is still recorded.
            writer.write(report == null ? "" : report);
            writer.write('\n');
        } finally {
            writer.close();
        }
    }
}
