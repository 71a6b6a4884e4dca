/*
 * Sends one HTTP GET or POST on a new thread and hands the response body to a callback, or an
 * empty string on any failure or non-200 status. execute stores its arguments in fields and starts
 * a thread running requestTask. That task builds a client through createHttpClient, puts the
 * parameters into the query string with encodeParams or into a UTF-8 form body, and reads the
 * reply with readResponse. Each run builds its own client and shuts its connection manager down
 * afterwards. Because the task reads the instance fields, an instance should carry one request at
 * a time.
 */
package com.yy.android.sharesdk.b;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.yy.android.sharesdk.c.Callback;
import com.yy.android.sharesdk.log.SdkLog;

/**
 * HttpRequest, runs a GET or POST request on a background thread and passes the response body to the callback
 */
public final class HttpRequest {

    private String url;

    private String method;

    private RequestParams params;

    private Callback callback;

    private Context context;

    /**
     * Runs on the thread started by execute, so the callback is invoked on that background thread,
     * not on the caller's thread.
     */
    private Runnable requestTask = new Runnable() {

        @Override
        public void run() {
            SdkLog.error("HttpRequest", " HttpRequest , openUrl = %s = " + url);

            // Stays empty unless a 200 response is read, so every caught exception and every
            // non-200 status reaches the callback as an empty string.
            String responseString = "";
            HttpClient client = null;

            try {
                HttpUriRequest request = null;

                client = createHttpClient(context);

                if (method.equals("GET")) {
                    // Appends the encoded pairs to the url field itself, so a url a/b with x=1
                    // becomes a/b?x=1. With no parameters, encodeParams returns an empty string
                    // and the url simply ends in '?'.
                    url += "?" + encodeParams(params);
                    SdkLog.error(" HttpRequest url = %s", url);
                    request = new HttpGet(url);

                }
                else if (method.equals("POST")) {
                    request = new HttpPost(url);

                    // A fixed Referer and the form content type are set before the body, and they
                    // are the same whatever url is posted to.
                    request.setHeader("Referer", "http://openmobile.qq.com/oauth2.0/m_jump?page=qzshare.html");
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");

                    List<NameValuePair> formParams = new ArrayList<NameValuePair>();

                    // Pairs follow the key insertion order of RequestParams, and null values are
                    // dropped rather than sent. Null params would throw here and end in the
                    // generic catch with an empty result.
                    for (final String k : params.getKeys()) {

                        final String v = params.getValue(k);

                        if (v == null) {
                            SdkLog.error("lcy value is null for key %s", k);
                            continue;
                        }
                        SdkLog.info("key = %s ", k);
                        formParams.add(new BasicNameValuePair(k, v));
                    }
                    SdkLog.error("HttpRequest", "size = %s ", formParams.size());

                    HttpPost post = (HttpPost)request;
                    // UrlEncodedFormEntity percent-encodes each pair as UTF-8, so name="a b" is
                    // sent as name=a+b.
                    post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));

                }

                HttpResponse response = client.execute(request);

                int statusCode = response.getStatusLine().getStatusCode();
                SdkLog.warn("HttpRequest", "HttpRequest send status code : %d ", statusCode);

                // The error body is read and parsed as JSON with error and error_code fields, but
                // responseString is not set, so the callback still receives an empty string. A
                // body that is not such JSON only logs a JSONException.
                if (HttpStatus.SC_OK != statusCode) {
                    String errorBody = readResponse(response);
                    try {
                        JSONObject json = new JSONObject(errorBody);
                        String errorString = json.getString("error");
                        int errorCode = json.getInt("error_code");
                    }
                    catch (JSONException e) {
                        SdkLog.error("HttpRequest", "HttpRequest JSONException");
                        e.printStackTrace();
                    }

                }
                else {
                    responseString = readResponse(response);
                }

            }
            catch (IOException e) {
                // I/O failures, including the connect and read timeouts configured in
                // createHttpClient, are logged and fall through to the callback with an empty
                // result.
                SdkLog.debug("HttpRequest", "HttpRequest IOException ");
            }
            catch (Exception e) {
                SdkLog.error("HttpRequest Exception  e = %s ", e.toString());
            }
            finally {
                // The client is built per run, so shutting its manager down here releases its
                // connections after the response has been fully read.
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            // The callback runs after cleanup, once per run, and only when it is non-null.
            if (callback != null) {
                callback.onResult(responseString);
            }
        }

    };

    public HttpRequest() {
        super();
    }

    /**
     * Stores the arguments in the fields read by requestTask and returns at once, and the result
     * arrives later through callback. A null context makes createHttpClient fall back to a default
     * client.
     */
    public void execute(Context context, String url, String method, RequestParams params, Callback callback) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
        this.callback = callback;

        new Thread(this.requestTask).start();
    }

    /**
     * Builds key=value pairs joined by '&' in key insertion order, skipping keys whose value is
     * null and URL-encoding only the values as UTF-8. For example, a="x y", b=null and c="1" give
     * a=x+y&c=1. Null params or no keys give an empty string.
     */
    private static String encodeParams(final RequestParams params) {
        String query = "";

        if (params != null && params.getKeys() != null) {
            final StringBuilder toReturn = new StringBuilder();
            boolean firstAppend = true;

            for (final String k : params.getKeys()) {
                final String v = params.getValue(k);

                if (v == null) {
                    SdkLog.info("HttpRequest value is null for key %s", k);
                    continue;
                }

                // The flag puts '&' only between emitted pairs, so skipped null values never leave
                // a leading or doubled separator.
                if ((firstAppend)) {
                    firstAppend = false;
                }
                else {
                    toReturn.append("&");
                }

                String valueUTF8encoded = null;
                try {
                    valueUTF8encoded = URLEncoder.encode(v, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Keys are appended as given, without encoding.
                toReturn.append(k + "=" + valueUTF8encoded);
            }

            query = toReturn.toString();
        }
        return query;

    }

    /**
     * Reads the whole entity body into memory, unzipping it first when needed, and decodes the
     * bytes with the platform default charset. Any IllegalStateException or IOException leaves the
     * result as an empty string, because response is only assigned after the full read.
     */
    private static String readResponse(HttpResponse httpResponse) {

        InputStream inputStream = null;

        String response = "";

        try {

            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();

            final ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Read response into a buffered stream
            int readBytes = 0;

            final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

            // The check is a case-insensitive substring match, so any Content-Encoding value
            // containing gzip, such as x-gzip, triggers decompression.
            if ((contentEncoding != null) && (contentEncoding.getValue().toLowerCase().indexOf("gzip") >= 0)) {
                inputStream = new GZIPInputStream(inputStream);
            }

            final byte[] sBuffer = new byte[512];
            // Copies in 512-byte chunks until read returns -1 at the end of the stream.
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            // Return result from buffered stream
            response = new String(content.toByteArray());
            inputStream.close();

        }
        catch (IllegalStateException e) {
            // ignore
        }
        catch (IOException e) {
            // ignore
        }
        finally {
            // Closes the stream on paths where an exception skipped the close above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    // ignore
                }
            }
        }

        return response;
    }

    /**
     * Builds a client with a 40-second connect timeout, a 200-second read timeout, HTTP/1.1 and
     * the UTF-8 content charset. It uses a thread-safe connection manager that registers http on
     * port 80 and https on 443 with the default SSL socket factory. When Wi-Fi is disabled, it
     * routes requests through the preferred carrier APN's proxy. Any exception during setup, such
     * as a null context or a failing APN query, falls back to a DefaultHttpClient without these
     * settings.
     */
    private static HttpClient createHttpClient(Context context) {
        HttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 40000);
            HttpConnectionParams.setSoTimeout(params, 200000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // Sets the same timeouts again on the params object that the client below is built
            // with.
            HttpConnectionParams.setConnectionTimeout(params, 40000);
            HttpConnectionParams.setSoTimeout(params, 200000);

            client = new DefaultHttpClient(ccm, params);
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            // without wifi, use the proxy of the preferred carrier APN if one is set
            if (!wifiManager.isWifiEnabled()) {
                // Reads the proxy column of the first row returned by the telephony preferred-APN
                // provider. The proxy port is always 80, whatever port the APN lists.
                final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                final Cursor c = context.getContentResolver().query(uri, null, null, null,
                    null);
                try {
                    if (c != null && c.moveToFirst()) {
                        final String host = c.getString(c.getColumnIndex("proxy"));
                        // A blank or missing proxy host leaves the client without a proxy.
                        if (host != null && host.trim().length() > 0) {
                            final HttpHost proxy = new HttpHost(host, 80);
                            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        }
                    }
                }
                finally {
                    // The cursor is closed even if reading the column throws.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * An SSLSocketFactory subclass that creates its sockets from its own TLS SSLContext. That
     * context is initialised with the trust managers built from the given truststore and with no
     * key managers.
     */
    public static final class TrustAllSocketFactory extends SSLSocketFactory {

        public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
            tmf.init(truststore);

            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        /**
         * Field initialisers run after super() but before the rest of the constructor body, so
         * sslContext already exists when the constructor initialises it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
            // Layers TLS over an existing socket, for example one opened through a proxy. It then
            // checks the host name with the inherited verifier, which throws on a mismatch before
            // the socket is returned.
            SSLSocket sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket(socket,
                host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context, which the caller connects
            // later.
            return this.sslContext.getSocketFactory().createSocket();
        }
    }

}
