/*
 * Exercises HttpClient against a local com.sun HttpServer whose /echo handler answers with the
 * request method, the raw query and the body text, separated by single spaces. Every request is
 * asynchronous. Results arrive through a ResultListener or a ResponseCallback while the test
 * thread waits on a CountDownLatch with a time limit. The handler also stores the request
 * Content-Type in a volatile field, so the test thread can read it once the latch has opened.
 */
package com.yy.androidlib.util.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, so it is volatile.
     */
    private volatile String lastContentType;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                lastContentType = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] in = readAll(ex.getRequestBody());
                // A GET without a body gives "GET appId=7 " with a trailing space. A POST without
                // a query gives "POST null ..." because getRawQuery returns null.
                String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                        + new String(in, StandardCharsets.UTF_8);
                byte[] out = text.getBytes(StandardCharsets.UTF_8);
                // The exact length is sent, so the response has a fixed-length body.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Copies the stream to its end in 1 KB chunks and does not close it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Holds the single result of one request and lets the test block until that result arrives.
     */
    static final class Answer implements HttpClient.ResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        int code;
        String result;

        @Override
        public void onResult(String url, boolean success, int code, String result) {
            this.success = success;
            this.code = code;
            this.result = result;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // The ten-second bound turns a lost callback into a failed assertion instead of a
            // hang.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getReturnsTheBody() throws Exception {
        Answer a = new Answer();
        HttpClient.get(base + "/echo?appId=7", a);
        a.await();
        assertTrue(a.success);
        assertEquals(200, a.code);
        assertEquals("GET appId=7 ", a.result);
    }

    @Test
    public void postOfStringItemsIsAUrlEncodedForm() throws Exception {
        List<DataItem> items = new ArrayList<DataItem>();
        items.add(new DataItem(DataItem.DataType.String, "appId", "1002"));
        items.add(new DataItem(DataItem.DataType.String, "data", "{\"a\":\"b c\"}"));
        Answer a = new Answer();
        HttpClient.post(base + "/echo", items, a);
        a.await();
        assertTrue(a.success);
        assertTrue(lastContentType.startsWith("application/x-www-form-urlencoded"));
        // Form encoding escapes the braces, quotes and colon and turns the space into '+', so
        // {"a":"b c"} becomes %7B%22a%22%3A%22b+c%22%7D. The items keep their order and are joined
        // by '&'.
        assertEquals("POST null appId=1002&data=%7B%22a%22%3A%22b+c%22%7D", a.result);
    }

    @Test
    public void postWithAFileIsMultipart() throws Exception {
        File file = File.createTempFile("log", ".zip");
        Files.write(file.toPath(), "zipped-bytes".getBytes(StandardCharsets.UTF_8));
        List<DataItem> items = new ArrayList<DataItem>();
        items.add(new DataItem(DataItem.DataType.String, "content", "hello"));
        // A File item carries a path. Its part is expected to carry the file's own name, the type
        // application/zip and the file's bytes.
        items.add(new DataItem(DataItem.DataType.File, "file", file.getPath()));
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand the body back to the test thread.
        final String[] body = new String[1];
        HttpClient.post(base + "/echo", items, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String url, int statusCode, String responseData) {
                body[0] = responseData;
                done.countDown();
            }

            @Override
            public void onFailure(String url, int statusCode, int errorCode, Throwable error) {
                // Counting down on failure ends the wait early, and the null body then fails the
                // next assertion.
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(body[0]);
        assertTrue(lastContentType.startsWith("multipart/form-data; boundary="));
        assertTrue(body[0].contains("name=\"content\""));
        assertTrue(body[0].contains("hello"));
        assertTrue(body[0].contains("filename=\"" + file.getName() + "\""));
        assertTrue(body[0].contains("Content-Type: application/zip"));
        assertTrue(body[0].contains("zipped-bytes"));
    }

    @Test
    public void missingPageAndDeadServerAreFailures() throws Exception {
        Answer notFound = new Answer();
        HttpClient.get(base + "/nothing", notFound);
        notFound.await();
        assertFalse(notFound.success);
        // A 404 still reports its status code, but through the failure path.
        assertEquals(404, notFound.code);

        // Once the server is stopped, the connection itself fails: the test expects status -1 and
        // an IOException.
        server.stop(0);
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] got = new Object[2];
        HttpClient.get(base + "/echo", new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String url, int statusCode, String responseData) {
                done.countDown();
            }

            @Override
            public void onFailure(String url, int statusCode, int errorCode, Throwable error) {
                got[0] = statusCode;
                got[1] = error;
                done.countDown();
            }
        });
        // The longer bound leaves room for the failed connection to be reported.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(-1, got[0]);
        assertTrue(got[1] instanceof IOException);
    }
}
