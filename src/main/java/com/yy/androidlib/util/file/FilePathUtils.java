/*
 * Splits a path string at its last platform separator into a parent part and a file-name part.
 */
package com.yy.androidlib.util.file;

import com.yy.androidlib.util.text.StringUtil;

import java.io.File;

public final class FilePathUtils {
    public static String getParentPath(final String pathname) {
        if (StringUtil.isEmpty(pathname)) {
            return null;
        }
        // With '/' as the separator, "a/b/c.txt" gives "a/b". A path with no separator gives null.
        final int lastIndex = pathname.lastIndexOf(File.separatorChar);
        if (lastIndex != -1) {
            return pathname.substring(0, lastIndex);
        }
        return null;
    }

    public static String getFileName(final String pathname) {
        if (StringUtil.isEmpty(pathname)) {
            return null;
        }
        // With no separator, lastIndexOf returns -1, so the substring starts at 0 and the whole
        // string is returned.
        return pathname.substring(pathname.lastIndexOf(File.separator) + 1);
    }
}
