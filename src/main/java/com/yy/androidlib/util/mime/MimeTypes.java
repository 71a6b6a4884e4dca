/*
 * Maps a file extension to a MIME type through a fixed static table. Also cuts the file name off a
 * slash-separated path.
 */
package com.yy.androidlib.util.mime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MimeTypes {
    private static final Map<String, String> MIME_TYPES;

    static {
        // Keys are lowercase and include the leading dot, matching the suffix getMimeType builds.
        // Several extensions share a type, for example .jpe, .jpeg and .jpg.
        MIME_TYPES = new HashMap<String, String>();
        MimeTypes.MIME_TYPES.put(".zip", "application/zip");
        MimeTypes.MIME_TYPES.put(".bmp", "image/bmp");
        MimeTypes.MIME_TYPES.put(".gif", "image/gif");
        MimeTypes.MIME_TYPES.put(".jpe", "image/jpeg");
        MimeTypes.MIME_TYPES.put(".jpeg", "image/jpeg");
        MimeTypes.MIME_TYPES.put(".jpg", "image/jpeg");
        MimeTypes.MIME_TYPES.put(".png", "image/png");
        MimeTypes.MIME_TYPES.put(".speex", "audio/speex");
        MimeTypes.MIME_TYPES.put(".spx", "audio/speex");
        MimeTypes.MIME_TYPES.put(".aud", "audio/speex");
    }

    public static String getFileName(final String path) {
        String fileName = null;
        if (path != null) {
            final int nameStart = path.lastIndexOf("/") + 1;
            // nameStart is 0 when there is no slash, so "a.png" gives null rather than itself.
            // "dir/a.png" gives "a.png", and a trailing slash gives "".
            if (nameStart > 0) {
                fileName = path.substring(nameStart);
            }
        }
        return fileName;
    }

    public static String getMimeType(final String fileName) {
        // fileName must not be null. The suffix starts at the last dot and is lowercased with
        // Locale.ROOT, so "PHOTO.JPG" becomes ".jpg" and maps to image/jpeg.
        final int lastIndex = fileName.lastIndexOf('.');
        String suffix;
        if (lastIndex == -1) {
            suffix = "";
        }
        else {
            suffix = fileName.substring(lastIndex).toLowerCase(Locale.ROOT);
        }
        String mimeType;
        if ((mimeType = MIME_TYPES.get(suffix)) == null) {
            mimeType = "*/*";
        }
        return mimeType;
    }
}
