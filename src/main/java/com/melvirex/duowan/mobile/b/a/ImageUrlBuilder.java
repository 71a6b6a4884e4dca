/*
 * Builds upload and download URLs for screenshots, smileys and audio from a file path and an
 * UploadType. Both URL builders hash the path with Md5Utils.md5 and read characters 24 to 31 of
 * the hash to choose host and directory parts, so the hash must be at least 32 characters long or
 * charAt throws. The static tables turn each UploadType value into its upload script and
 * sub-directory.
 */
package com.melvirex.duowan.mobile.b.a;

import android.util.SparseArray;

import com.melvirex.duowan.mobile.utils.FileUtils;
import com.melvirex.duowan.mobile.utils.ImLog;
import com.melvirex.duowan.mobile.utils.Md5Utils;

import java.io.File;

public final class ImageUrlBuilder {
   private static final SparseArray<String> hostLabels = new SparseArray<>();
   private static final SparseArray<String> scriptPaths = new SparseArray<>();
   private static final SparseArray<String> uploadPaths = new SparseArray<>();
   private static final String primaryHost = "imscreenshot9.img.mediastatic.example";
   private static final String[] hosts = new String[]{"imscreenshot1.img.mediastatic.example", "imscreenshot2.img.mediastatic.example", "imscreenshot3.img.mediastatic.example", "imscreenshot4.img.mediastatic.example", "imscreenshot5.img.mediastatic.example", "imscreenshot6.img.mediastatic.example", "imscreenshot7.img.mediastatic.example", "imscreenshot8.img.mediastatic.example"};
   /**
    * Indexed directly by UploadType.getValue, so the enum values must stay 0, 1 and 2 in this
    * order to match upl, sml and snd.
    */
   private static final String[] subDirs = new String[]{"upl", "sml", "snd"};

   static {
      hostLabels.put(0, ".dx");
      hostLabels.put(1, ".wt");
      scriptPaths.put(ImageUrlBuilder.UploadType.SCREEN_SHOT.getValue(), "/user_upl.php");
      scriptPaths.put(ImageUrlBuilder.UploadType.SMILEY.getValue(), "/user_sml.php");
      scriptPaths.put(ImageUrlBuilder.UploadType.AUDIO.getValue(), "/user_snd.php");
      uploadPaths.put(ImageUrlBuilder.UploadType.SCREEN_SHOT.getValue(), "/upl");
      uploadPaths.put(ImageUrlBuilder.UploadType.SMILEY.getValue(), "/sml");
      uploadPaths.put(ImageUrlBuilder.UploadType.AUDIO.getValue(), "/snd");
   }

   public static String getUploadUrl(String filePath, ImageUrlBuilder.UploadType uploadType) {
      String md5 = Md5Utils.md5(filePath);
      ImLog.infoFormatted("UploadImCommon", "getUploadUrl: file path: %s", filePath);
      ImLog.infoFormatted("UploadImCommon", "getUploadUrl: file md5 name: %s", md5);
      // The host gets a prefix made of md5 character 30 and host label entry 0.
      String baseUrl = "http://" + md5.charAt(30) + hostLabels.get(0) + primaryHost + ":80";
      // The script comes from scriptPaths; for AUDIO the URL ends in /user_snd.php after the :80
      // port.
      return baseUrl + scriptPaths.get(uploadType.getValue());
   }

   public static String getDistributedUrl(String filePath, ImageUrlBuilder.UploadType uploadType) {
      String md5 = Md5Utils.md5(filePath);
      // the last md5 digit picks one of the mirror hosts
      int hostIndex = Integer.valueOf(String.valueOf(md5.charAt(31)), 16) % hosts.length;
      // For example, a last hash character of 'c' parses as 12, and 12 % 8 = 4 selects hosts[4]; a
      // non-hex character would throw NumberFormatException.
      String host = hosts[hostIndex];
      // The host gets hash character 30 plus .dx as a prefix, with mediastatic replaced by
      // mediadist. The path takes hash character pairs 28-29, 26-27 and 24-25, working backwards.
      // For example, SMILEY with characters 24 to 29 being abcdef gives /sml_ef/cd/ab/, followed
      // by the cache key.
      return String.format("http://%c.dx%s/%s_%c%c/%c%c/%c%c/%s", md5.charAt(30),
            host.replace("mediastatic", "mediadist"), subDirs[uploadType.getValue()], md5.charAt(28),
            md5.charAt(29), md5.charAt(26), md5.charAt(27),
            md5.charAt(24), md5.charAt(25), buildCacheKey(filePath, md5));
   }

   /**
    * Joins the file's byte length, a dash, the given hash and FileUtils.fileSignature, so a
    * 2048-byte file gives 2048- followed by the hash and signature; File.length returns 0 for a
    * missing file.
    */
   public static String buildCacheKey(String filePath, String md5) {
      File file = new File(filePath);
      StringBuilder builder = new StringBuilder();
      builder.append(file.length()).append("-").append(md5).append(FileUtils.fileSignature(filePath));
      return builder.toString();
   }

   public static enum UploadType {
      SCREEN_SHOT(0),
      SMILEY(1),
      AUDIO(2);

      private int value;

      private UploadType(int value) {
         this.value = value;
      }

      public final int getValue() {
         return this.value;
      }
   }
}
