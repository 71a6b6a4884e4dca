package com.yy.androidlib.util.file;

import com.yy.androidlib.util.text.StringUtil;

import java.io.File;

/** Local file path checks. */
public final class FileUtils {

    private FileUtils() {
    }

    /** True for a non-empty absolute local path (an image address without a scheme). */
    public static boolean isFilePath(String path) {
        return !StringUtil.isEmpty(path) && path.startsWith(File.separator);
    }
}
