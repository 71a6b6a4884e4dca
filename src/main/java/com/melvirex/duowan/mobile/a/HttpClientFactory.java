/*
 * Sets the protocol version and content charset on the caller's params object itself, then builds
 * the client on those changed params.
 */
package com.melvirex.duowan.mobile.a;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Makes the upload tasks' HTTP clients: HTTP/1.1, UTF-8, on the given params.
 */
public final class HttpClientFactory {

   private HttpClientFactory() {
   }

   public static Client create(HttpParams params) {
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      return new Client(params);
   }

   /**
    * The constructor is package-private, so code outside this package gets clients only through
    * create.
    */
   public static final class Client extends DefaultHttpClient {
      Client(HttpParams params) {
         super(params);
      }
   }
}
