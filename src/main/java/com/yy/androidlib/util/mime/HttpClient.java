/*
 * Each public get or post wraps its listener if needed and calls submit, which queues execute on
 * the three-thread pool; execute opens the connection, adds headers, writes a body when params is
 * non-null, reads the answer and calls back. GET is chosen only by a null params list, so an empty
 * list still makes a POST with an empty form body. ResultListener users are adapted through
 * toCallback, which drops the error and the body on failure. The daemon workers do not keep the
 * JVM alive, so queued requests may be lost at exit.
 */
package com.yy.androidlib.util.mime;

import com.yy.androidlib.util.log.LogUtil;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Asynchronous HTTP GET and POST over HttpURLConnection (so the JVM's proxy settings apply).
 * Requests run on a small pool of worker threads and the answer is given on that worker thread.
 * A POST whose items are all DataType.String is sent as a url-encoded form; with any file or
 * byte item it is sent as multipart/form-data (Zip* items gzipped). A 2xx status is success.
 * Extra headers given to get (such as Host for a request made to an IP) are sent as given.
 */
public final class HttpClient {

    /** Plain answer: success is a 2xx status; code is the status, or -1 when no answer came. */
    public interface ResultListener {
        /**
         * result is the response body on success and null on failure.
         */
        void onResult(String url, boolean success, int code, String result);
    }

    /** Split answer: onSuccess for a 2xx status, onFailure otherwise (statusCode -1 when no answer came). */
    public interface ResponseCallback {
        void onSuccess(String url, int statusCode, String responseData);

        /**
         * errorCode repeats the status for a non-2xx answer and is -1 for an I/O failure; error is
         * set only for the latter.
         */
        void onFailure(String url, int statusCode, int errorCode, Throwable error);
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    /**
     * Three threads at most; further requests wait in the pool's unbounded queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpClient-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    static {
        // Lets a given Host header through on the desktop JVM too (Android's connection sends it as is).
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    private HttpClient() {
    }

    public static void get(String url, ResultListener listener) {
        submit(url, null, toCallback(listener), new Header[0]);
    }

    public static void get(String url, ResultListener listener, Header... headers) {
        submit(url, null, toCallback(listener), headers);
    }

    public static void get(String url, ResponseCallback callback) {
        submit(url, null, callback, new Header[0]);
    }

    public static void post(String url, List<DataItem> params, ResultListener listener) {
        submit(url, params, toCallback(listener), new Header[0]);
    }

    public static void post(String url, List<DataItem> params, ResponseCallback callback) {
        submit(url, params, callback, new Header[0]);
    }

    private static ResponseCallback toCallback(final ResultListener listener) {
        // A null listener becomes a null callback, and execute then sends the request without
        // reporting.
        if (listener == null) {
            return null;
        }
        return new ResponseCallback() {
            @Override
            public void onSuccess(String url, int statusCode, String responseData) {
                listener.onResult(url, true, statusCode, responseData);
            }

            @Override
            public void onFailure(String url, int statusCode, int errorCode, Throwable error) {
                listener.onResult(url, false, statusCode, null);
            }
        };
    }

    private static void submit(final String url, final List<DataItem> params, final ResponseCallback callback,
            final Header[] headers) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, params, callback, headers);
            }
        });
    }

    private static void execute(String url, List<DataItem> params, ResponseCallback callback, Header[] headers) {
        HttpURLConnection conn = null;
        // Stays -1 unless getResponseCode returned, so a failure before any answer reports -1
        // while a failure reading the body reports the real status.
        int status = -1;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it too
            // ends in onFailure with -1.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            // Asks for a gzipped answer; readText undoes the compression only when
            // Content-Encoding says gzip.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null) {
                        // setRequestProperty replaces an earlier value, so a given header with the
                        // same name overrides Accept-Encoding.
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                writeBody(conn, params);
            } else {
                conn.setRequestMethod("GET");
            }
            status = conn.getResponseCode();
            // Statuses of 400 and up carry their body on getErrorStream, which can be null, giving
            // an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readText(in, "gzip".equalsIgnoreCase(conn.getContentEncoding()));
            // Logged before the callback check so the status is recorded even when the caller
            // passed no callback.
            LogUtil.verbose("HttpClient", "%s %s -> %d", params == null ? "GET" : "POST", url, status);
            if (callback == null) {
                return;
            }
            // Only 200 to 299 succeed; a 3xx that was not followed, e.g. 304, goes to onFailure
            // with errorCode equal to the status.
            if (status >= 200 && status < 300) {
                callback.onSuccess(url, status, body);
            } else {
                callback.onFailure(url, status, status, null);
            }
        } catch (IOException e) {
            LogUtil.error("HttpClient", "request %s failed: %s", url, e.toString());
            if (callback != null) {
                callback.onFailure(url, status, -1, e);
            }
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including after a callback throws.
                conn.disconnect();
            }
        }
    }

    private static boolean isForm(List<DataItem> params) {
        for (DataItem item : params) {
            // Any ByteDataItem or any non-String type switches the whole body to multipart.
            if (item instanceof ByteDataItem || item.type != DataItem.DataType.String) {
                return false;
            }
        }
        return true;
    }

    private static void writeBody(HttpURLConnection conn, List<DataItem> params) throws IOException {
        byte[] body;
        if (isForm(params)) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            body = formBody(params).getBytes(CHARSET);
        } else {
            // Derived from nanoTime so it differs between requests.
            String boundary = "----HttpClientBoundary" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipartBody(params, boundary);
        }
        // The body is built fully in memory first so its length is known; fixed-length mode then
        // sends it without chunking.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    private static String formBody(List<DataItem> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (DataItem item : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both name and value are encoded and a null value is sent as empty, e.g. name "a b"
            // with value null gives "a+b=".
            sb.append(URLEncoder.encode(item.name, CHARSET)).append('=')
                    .append(URLEncoder.encode(item.value == null ? "" : item.value, CHARSET));
        }
        return sb.toString();
    }

    private static byte[] multipartBody(List<DataItem> params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DataItem item : params) {
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            if (item instanceof ByteDataItem) {
                // A null name becomes "data" for both the field name and the file name.
                String name = item.name == null ? "data" : item.name;
                out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                byte[] data = ((ByteDataItem) item).data;
                if (data != null) {
                    out.write(data);
                }
            } else if (item.type == DataItem.DataType.String) {
                out.write(("Content-Disposition: form-data; name=\"" + item.name + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                // String parts inside multipart are written raw, not url-encoded.
                out.write((item.value == null ? "" : item.value).getBytes(CHARSET));
            } else if (item.type == DataItem.DataType.ZipData) {
                out.write(("Content-Disposition: form-data; name=\"" + item.name + "\"; filename=\"" + item.name
                        + ".gz\"\r\nContent-Type: application/x-gzip\r\n\r\n").getBytes(CHARSET));
                // ZipData gzips the value text itself, not a file, and names the upload after the
                // part name plus ".gz".
                out.write(gzip((item.value == null ? "" : item.value).getBytes(CHARSET)));
            } else {
                // Any other type treats value as a file path; only ZipFile is gzipped and named
                // with ".gz", the others take a MIME type from their file name.
                File file = new File(item.value);
                boolean zip = item.type == DataItem.DataType.ZipFile;
                String fileName = file.getName() + (zip ? ".gz" : "");
                String mime = zip ? "application/x-gzip" : MimeTypes.getMimeType(fileName);
                out.write(("Content-Disposition: form-data; name=\"" + item.name + "\"; filename=\"" + fileName
                        + "\"\r\nContent-Type: " + mime + "\r\n\r\n").getBytes(CHARSET));
                byte[] data = readFile(file);
                out.write(zip ? gzip(data) : data);
            }
            // Each part ends with CRLF before the next boundary line; the closing boundary adds
            // "--".
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write(data);
        // finish writes the gzip trailer; without it the copied bytes would be cut short.
        gz.finish();
        gz.close();
        return bytes.toByteArray();
    }

    private static String readText(InputStream in, boolean gzipped) throws IOException {
        // Only the wrapper is closed; closing it also closes the connection stream underneath.
        InputStream source = gzipped ? new GZIPInputStream(in) : in;
        try {
            return new String(readAll(source), CHARSET);
        } finally {
            source.close();
        }
    }

    /**
     * Reads until end of stream in 4 KB steps; the whole body is held in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
