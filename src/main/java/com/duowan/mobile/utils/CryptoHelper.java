package com.duowan.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.duowan.mobile.net.CrashGuard;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials the SDK stores (preferences and the account table) as Base64 text,
 * under a key of this install, so the SDK must be started first. The same value always gives the
 * same text, so stored rows can be matched by their encrypted name. null stays null; text that
 * cannot be decrypted gives null (or the number's default).
 */
public class CryptoHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    public CryptoHelper() {
        SecretKeySpec spec = null;
        try {
            // Each install makes its own random key once and keeps it in the app's private files;
            // the lock lets only one helper make it.
            SharedPreferences prefs = CrashGuard.getContext().getSharedPreferences("sdk_crypto", Context.MODE_PRIVATE);
            String saved;
            synchronized (CryptoHelper.class) {
                saved = prefs.getString("key", null);
                if (saved == null) {
                    byte[] fresh = new byte[16];
                    new SecureRandom().nextBytes(fresh);
                    saved = Base64.encodeToString(fresh, Base64.NO_WRAP);
                    prefs.edit().putString("key", saved).commit();
                }
            }
            spec = new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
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
