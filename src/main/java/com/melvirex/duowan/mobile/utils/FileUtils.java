package com.melvirex.duowan.mobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks on files to upload.
 */
public final class FileUtils {

   private FileUtils() {
   }

   /**
    * True for a readable, non-empty regular file.
    */
   public static boolean isFileReady(String path) {
      if (path == null) {
         return false;
      }
      File file = new File(path);
      return file.isFile() && file.canRead() && file.length() > 0;
   }

   /**
    * The file's type as an extension, told from its first bytes: ".jpg", ".png", ".gif", ".zip",
    * ".amr", or "" for any other content or an unreadable file.
    */
   public static String fileSignature(String path) {
      byte[] head = new byte[6];
      int n = 0;
      InputStream in = null;
      try {
         in = new FileInputStream(path);
         int r;
         while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
            n += r;
         }
      } catch (IOException e) {
         return "";
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException ignored) {
            }
         }
      }
      if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
         return ".jpg";
      }
      if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
         return ".png";
      }
      if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
         return ".gif";
      }
      if (n >= 2 && head[0] == 'P' && head[1] == 'K') {
         return ".zip";
      }
      if (n >= 5 && head[0] == '#' && head[1] == '!' && head[2] == 'A' && head[3] == 'M' && head[4] == 'R') {
         return ".amr";
      }
      return "";
   }
}
