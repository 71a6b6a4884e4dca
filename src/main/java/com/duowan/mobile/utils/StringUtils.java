/*
 * Small string helpers: an ASCII-digit check, a null-aware equality test, and a SHA-1 hex digest
 * applied only to short strings. hashIfShort feeds the string's bytes to MessageDigest, and toHex
 * turns the 20-byte digest into 40 lowercase hex characters.
 */
package com.duowan.mobile.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final public class StringUtils {
    /**
     * Only '0' to '9' pass, an empty string returns true, and a null argument throws
     * NullPointerException.
     */
    public static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    public static boolean isEqual(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // Two nulls are equal, and exactly one null is unequal.
            return a == null && b == null;
        }
        if (ignoreCase) {
            return a.equalsIgnoreCase(b);
        } else {
            return a.equals(b);
        }

    }

    /**
     * Returns the SHA1 hex digest of a non-empty string shorter than 40 characters, otherwise the
     * string itself.
     */
    public static String hashIfShort(String str) {
        // A string of 40 or more characters is returned unchanged, so a 40-character hex digest
        // passed back in is not hashed again.
        if (!ListUtils.isEmpty(str) && str.length() < 40) {
            return sha1(str);
        }
        return str;
    }

    /**
     * hash one string use default java algorithms;
     */
    private static String sha1(String source) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on different devices.
            byte[] digest = md.digest(source.getBytes());
            buf.append(toHex(digest));
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("StringUtils", e);
            return buf.toString();
        }
    }

    /**
     * Bytes 2 hex string
     */
    private static String toHex(byte[] res) {
        if (res == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (byte b : res) {
            // Masking maps the signed byte to 0..255, for example -1 becomes 255, which gives
            // "ff".
            final int b2 = b & 0xff;
            // Pads single hex digits so each byte gives two characters, for example 10 gives "0a".
            if (b2 < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b2));
        }
        return sb.toString();
    }
}
