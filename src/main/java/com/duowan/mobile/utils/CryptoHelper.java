package com.duowan.mobile.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials the SDK stores (preferences and the account table) as Base64 text.
 * The same value always gives the same text, so stored rows can be matched by their encrypted
 * name. null stays null; text that cannot be decrypted gives null (or the number's default).
 */
public class CryptoHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    public CryptoHelper() {
        SecretKeySpec spec = null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(CryptoHelper.class.getName().getBytes(UTF8));
            byte[] k = new byte[16];
            System.arraycopy(digest, 0, k, 0, k.length);
            spec = new SecretKeySpec(k, "AES");
        } catch (Exception e) {
            Logger.exception(this, e);
        }
        key = spec;
    }

    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.exception(this, e);
            return null;
        }
    }

    public String encrypt(int value) {
        return encrypt(String.valueOf(value));
    }

    public String encrypt(long value) {
        return encrypt(String.valueOf(value));
    }

    public String decrypt(String encrypted) {
        if (ListUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            Logger.warn(this, "decrypt fail, %s", e);
            return null;
        }
    }

    public int decryptInt(String encrypted, int def) {
        try {
            return Integer.parseInt(decrypt(encrypted));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long decryptLong(String encrypted) {
        try {
            return Long.parseLong(decrypt(encrypted));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
