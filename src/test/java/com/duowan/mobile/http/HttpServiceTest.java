/*
 * Drives HttpService through text, upload and download requests against an in-process HttpServer
 * on a loopback ephemeral port, and checks each result as the EventBus delivers it. setUp starts
 * the SDK config, fills 50000 bytes from a fixed seed and mounts four handlers: /text echoes the
 * query, /broken always answers 500 and counts hits, /file.bin serves the bytes, and /form records
 * the method, content type and raw body. It then registers a callback that queues every bus
 * message as its id plus first argument. Each test schedules a request with its own tag and awaits
 * message 2 for text, 3 for uploads or 1 for downloads.
 */
package com.duowan.mobile.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.http.Requests.DownloadRequest;
import com.duowan.mobile.http.Requests.DownloadResult;
import com.duowan.mobile.http.Requests.Priority;
import com.duowan.mobile.http.Requests.StringResult;
import com.duowan.mobile.http.Requests.TextRequest;
import com.duowan.mobile.http.Requests.UploadItem;
import com.duowan.mobile.http.Requests.UploadRequest;
import com.duowan.mobile.http.Requests.UploadResult;
import com.duowan.mobile.net.SdkConfig;
import com.duowan.mobile.service.EventBus;
import com.duowan.mobile.service.ServiceCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's HTTP service (HttpService.post through the three workers, results on the EventBus)
 * against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    private HttpServer server;
    private String base;
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
    private final AtomicInteger failingHits = new AtomicInteger();
    private final byte[] fileBytes = new byte[50000];
    private ServiceCallback callback;

    @Before
    public void setUp() throws Exception {
        SdkConfig.getInstance().start(RuntimeEnvironment.getApplication());
        // Seed 3 yields the same bytes on every run, so failures reproduce.
        new Random(3).nextBytes(fileBytes);
        // Port 0 picks a free port, and backlog 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Echoes the raw query: /text?day=3 answers text for day=3.
                reply(ex, 200, ("text for " + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Counts every attempt so the retry test can check how many requests reached the
                // server.
                failingHits.incrementAndGet();
                reply(ex, 500, "down".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/file.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                reply(ex, 200, fileBytes);
            }
        });
        server.createContext("/form", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                // Joined with newlines; readers split into at most three pieces because the body
                // has its own line breaks. ISO-8859-1 keeps one char per byte, so binary parts can
                // be turned back into bytes.
                posted.add(ex.getRequestMethod() + "\n" + type + "\n" + new String(body, StandardCharsets.ISO_8859_1));
                reply(ex, 200, ("stored " + body.length).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        callback = new ServiceCallback() {
            @Override
            public void callback(int message, Object... args) {
                // Only the first argument is kept; await casts it to TaskResult.
                results.add(new Object[]{message, args.length > 0 ? args[0] : null});
            }
        };
        // Receives events posted for HttpService; tearDown unregisters so callbacks from earlier
        // tests do not pile up.
        EventBus.register(HttpService.class, callback);
    }

    @After
    public void tearDown() {
        EventBus.unregister(callback);
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
        // Headers must go out before the body, and the given length becomes the fixed
        // Content-Length.
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Waits for the result of message msg whose tag is tag. */
    private TaskResult await(int msg, Object tag) throws InterruptedException {
        // Polls in 200 ms slices for up to 20 s and drops results of other messages or tags. The
        // tag is compared by identity, which works because equal string literals are the same
        // interned object.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object[] r = results.poll(200, TimeUnit.MILLISECONDS);
            if (r != null && (Integer) r[0] == msg && ((TaskResult) r[1]).data == tag) {
                return (TaskResult) r[1];
            }
        }
        throw new AssertionError("no result " + msg + " for " + tag);
    }

    @Test
    public void aGetComesBackAsAStringResult() throws Exception {
        TextRequest request = new TextRequest(base + "/text?day=3", Priority.Default);
        request.tag = "get";
        request.schedule();

        // Text results arrive on message 2, and errorCode holds the HTTP status even on success.
        StringResult result = (StringResult) await(2, "get");
        assertEquals(TaskResult.ResultCode.Success, result.status);
        assertEquals(200, result.errorCode);
        assertEquals("text for day=3", result.content);
    }

    @Test
    public void aGetThatKeepsFailingIsTriedFourTimesThenReportedAsAServerFailure() throws Exception {
        TextRequest request = new TextRequest(base + "/broken", Priority.High);
        request.tag = "broken";
        request.schedule();

        StringResult result = (StringResult) await(2, "broken");
        // A 500 is reported as Fail_Server with the status kept in errorCode; four hits means the
        // first try plus three retries.
        assertEquals(TaskResult.ResultCode.Fail_Server, result.status);
        assertEquals(500, result.errorCode);
        assertEquals(4, failingHits.get());
    }

    @Test
    public void aFormOfFieldsIsPosted() throws Exception {
        UploadRequest request = new UploadRequest(base + "/form", Arrays.asList(
                new UploadItem(UploadItem.ItemType.String, "name", "oak"),
                new UploadItem(UploadItem.ItemType.String, "minutes", "25")), Priority.Default);
        request.tag = "post";
        request.schedule();

        UploadResult result = (UploadResult) await(3, "post");
        assertEquals(TaskResult.ResultCode.Success, result.status);
        String seen = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(seen);
        // The limit of 3 keeps the body's own line breaks inside the third piece.
        String[] lines = seen.split("\n", 3);
        assertEquals("POST", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("multipart/form-data; boundary="));
        String boundary = lines[1].substring("multipart/form-data; boundary=".length());
        // Each field is a part opened by --boundary, then a Content-Disposition line, a blank line
        // and the value; the body ends with --boundary--.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\noak\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"minutes\"\r\n\r\n25\r\n"
                + "--" + boundary + "--\r\n", lines[2]);
        // The server replies with the byte count it read, and under ISO-8859-1 the string length
        // equals that count.
        assertEquals("stored " + lines[2].length(), result.content);
    }

    @Test
    public void aFileIsUploadedAsAMultipartFilePart() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trees.png");
        Files.write(file.toPath(), fileBytes);
        UploadRequest request = new UploadRequest(base + "/form", Arrays.asList(
                new UploadItem(UploadItem.ItemType.String, "uid", "7"),
                new UploadItem(UploadItem.ItemType.File, "file", file.getPath())), Priority.Low);
        request.tag = "upload";
        request.schedule();

        UploadResult result = (UploadResult) await(3, "upload");
        assertEquals(TaskResult.ResultCode.Success, result.status);
        String body = posted.poll(5, TimeUnit.SECONDS).split("\n", 3)[2];
        String partHead = "Content-Disposition: form-data; name=\"file\"; filename=\"trees.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n";
        int start = body.indexOf(partHead);
        // Must be above 0 because the boundary and the uid part come before the file part.
        assertTrue(body, start > 0);
        start += partHead.length();
        // Exactly fileBytes.length chars follow the part head, and ISO-8859-1 turns them back into
        // the original bytes one for one.
        byte[] sent = body.substring(start, start + fileBytes.length).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(fileBytes, sent);
    }

    @Test
    public void aDownloadIsWrittenToTheTargetFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/trees.bin");
        // The parent folder is made here, so the test does not depend on the service creating it.
        target.getParentFile().mkdirs();
        DownloadRequest request = new DownloadRequest();
        request.url = base + "/file.bin";
        request.filePath = target.getPath();
        request.priority = Priority.Default;
        request.tag = "download";
        request.schedule();

        DownloadResult result = (DownloadResult) await(1, "download");
        assertEquals(TaskResult.ResultCode.Success, result.status);
        // A download result's content is the target path.
        assertEquals(target.getPath(), result.content);
        assertArrayEquals(fileBytes, Files.readAllBytes(target.toPath()));
        // After success no file may remain at the target path plus .tmp.
        assertTrue(!new File(target.getPath() + ".tmp").exists());
    }
}
