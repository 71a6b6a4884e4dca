package com.melvirex.duowan.mobile.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Base of the upload tasks: the form is built from the request, then the upload runs on a pool
 * thread.
 */
public abstract class BaseTask implements Runnable {
   protected int connectTimeout = (int) TimeUnit.SECONDS.toMillis(10);
   protected int socketTimeout = (int) TimeUnit.SECONDS.toMillis(60);
   private String url;

   protected void buildForm(UploadModels.Request request) {
      url = request.url;
   }

   protected abstract void startUpload();

   public abstract TaskResult getResult();

   public final String getUrl() {
      return url;
   }

   @Override
   public void run() {
      startUpload();
   }

   protected static boolean isSuccessStatus(int statusCode) {
      return statusCode / 100 == 2;
   }

   /**
    * The stream's bytes as UTF-8 text; the stream is read to its end.
    */
   protected static String readContent(InputStream stream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = stream.read(buffer)) != -1) {
         out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
   }
}
