/*
 * Computes MD5 digests as 32 lowercase hex characters, either over a file read in 8 KB chunks or
 * over a string's UTF-8 bytes. Both paths share toHex and return an empty string on any failure
 * instead of throwing. hash(String) just delegates to md5.
 */
package com.yy.update.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex, of a file's bytes or of a string's UTF-8 bytes.
 */
public final class FileHasher {

    private FileHasher() {
    }

    /**
     * An empty string when the file can't be read, so it never matches a real hash.
     */
    public static String hash(File file) {
        // A null path, a missing path or a non-regular one such as a directory yields an empty
        // string before anything is opened.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } finally {
            // Runs on every exit, including the failure returns; a close error is dropped because
            // the result is already fixed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing
                }
            }
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first, and masking removes sign extension.
            // For example, byte -1 (0xFF) becomes f and f.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
