package com.melvirex.duowan.mobile.a;

import java.util.List;

/**
 * Upload requests and results (the pair of com.duowan.mobile.http.Requests).
 */
public final class UploadModels {

   private UploadModels() {
   }

   /**
    * Values rise with priority.
    */
   public static enum Priority {
      Low, Default, High
   }

   public static class Request {
      public String url;
      public Priority priority;
   }

   /**
    * One part of a form: a text field, or a file given by path, block or content.
    */
   public static final class FormPart {
      public static enum PartType {
         String, File, ZipData, ZipFile, FileBlock, FileData
      }

      public PartType type;
      public String name;
      public String value;
      /**
       * For FileBlock parts only: where the block starts, its length and the file's total length.
       */
      public int offset;
      public int length;
      public int total;

      public FormPart(PartType type, String name, String value) {
         this.type = type;
         this.name = name;
         this.value = value;
      }
   }

   /**
    * A form posted to url; backupUrls are tried only when url is not valid.
    */
   public static final class FormRequest extends Request {
      public List<FormPart> parts;
      public List<String> backupUrls;
      public String sourcePath;

      public FormRequest(String url, List<FormPart> parts, Priority priority) {
         this.url = url;
         this.parts = parts;
         this.priority = priority;
      }
   }

   public static final class FormResult extends TaskResult {
      public String content;
   }
}
