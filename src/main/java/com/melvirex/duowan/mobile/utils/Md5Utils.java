/*
 * Hashes a string with the platform MD5 digest in one static call and holds no state.
 */
package com.melvirex.duowan.mobile.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex characters.
 */
public final class Md5Utils {

   private Md5Utils() {
   }

   public static String md5(String text) {
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
         StringBuilder sb = new StringBuilder(32);
         for (byte b : digest) {
            // Each byte gives two nibbles; the shift and mask avoid sign extension, so byte 0xA3
            // (-93) gives "a" then "3", and 0x0F keeps its leading zero as "0f".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
         }
         return sb.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }
}
