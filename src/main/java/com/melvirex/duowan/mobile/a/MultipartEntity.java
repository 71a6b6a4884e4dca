package com.melvirex.duowan.mobile.a;

import com.duowan.mobile.http.MultipartForm;

import java.nio.charset.Charset;

/**
 * The upload tasks' name for the multipart form body; a FileBlock part is given here by its
 * offset, length and the file's total length.
 */
public final class MultipartEntity extends MultipartForm {

   public MultipartEntity(Charset charset) {
      super(charset);
   }

   @Override
   public void addFileBlock(String name, String path, int offset, int length, int total) {
      super.addFileBlock(name, path, length > 0 ? offset / length : 0, offset, length);
   }
}
