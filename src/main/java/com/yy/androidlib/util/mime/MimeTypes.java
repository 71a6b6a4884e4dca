package com.yy.androidlib.util.mime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MimeTypes {
    /**
     * Keys keep the leading dot and are lower case, matching the suffix getMimeType extracts.
     */
    private static final Map<String, String> MIME_TYPES;

    static {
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

    /**
     * Splits only on '/'. Returns null for null input or input without '/', unlike
     * FilePathUtils.getFileName.
     */
    public static String getFileName(final String s) {
        String s3 = null;
        if (s != null) {
            final int n = s.lastIndexOf("/") + 1;
            if (n > 0) {
                s3 = s.substring(n);
            }
        }
        return s3;
    }

    public static String getMimeType(final String s) {
        final Map<String, String> mime_TYPES = MimeTypes.MIME_TYPES;
        final int lastIndex = s.lastIndexOf('.');
        String s2;
        if (lastIndex == -1) {
            s2 = "";
        }
        else {
            s2 = s.substring(lastIndex).toLowerCase(Locale.ROOT);
        }
        String s3;
        if ((s3 = mime_TYPES.get(s2)) == null) {
            s3 = "*/*";
        }
        return s3;
    }
}
