/*
 * Runs an in-process HTTP server on a free local port, then submits multipart form uploads through
 * the dispatcher singleton. The server records each request body and answers "ok" with a status
 * the test can change. Each test polls the returned task until its state leaves Fail_Unknown, and,
 * when deletion is expected, until the file is gone. It then checks the posted body, the result
 * state and whether the file still exists. tearDown stops the server and empties the push
 * service's static temp-file set, so a registration cannot carry over into the next test.
 */
package com.melvirex.duowan.mobile.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.pushsvc.UploadLog;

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
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The upload queue that pushsvc's log upload goes through: a form is posted as multipart, and a
 * zip that the push service registered as temporary is deleted after the server answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    private HttpServer server;
    private String base;
    /**
     * Filled on the server's handler thread and read by the test with a timed poll.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
    /**
     * Volatile because the test thread writes it and the handler thread reads it when answering.
     */
    private volatile int status = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/uploadfile.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads the whole upload until the stream reports its end.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
                // The body is queued only after the response is sent, so the client can finish
                // before it appears; hence the timed poll. ISO-8859-1 maps each byte to one char,
                // so the raw part bytes survive for substring checks.
                posted.add(new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        UploadLog.mFileToRemove.clear();
    }

    private File zip(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), ("PK log lines of " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A single file part named "file" carrying the file's path, at High priority.
     */
    private static UploadModels.FormRequest form(String url, File file) {
        return new UploadModels.FormRequest(url, Collections.singletonList(
                new UploadModels.FormPart(UploadModels.FormPart.PartType.File, "file", file.getPath())),
                UploadModels.Priority.High);
    }

    /**
     * Fail_Unknown counts as "not finished". Because && binds tighter than ||, the loop keeps
     * waiting while the state is unknown, or while gone is true and the file still exists. After
     * ten seconds it returns silently and leaves the failure to the assertions that follow.
     */
    private static void waitUntil(BaseTask task, File file, boolean gone) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (task.getResult().state == TaskResult.ResultState.Fail_Unknown || gone && file.exists())) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aRegisteredTempZipIsPostedAsAFilePartAndThenDeleted() throws Exception {
        File log = zip("push_log.zip");
        // Adding the path to the push service's set marks the file as temporary, so the dispatcher
        // may delete it.
        UploadLog.mFileToRemove.add(log.getPath());

        BaseTask task = RequestDispatcher.getInstance().submit(form(base + "/uploadfile.php", log));
        waitUntil(task, log, true);

        String body = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        // The part must carry the bare file name rather than the full path, a zip content type,
        // and the file's exact bytes followed by CRLF.
        assertTrue(body, body.contains("name=\"file\"; filename=\"push_log.zip\"\r\nContent-Type: application/zip\r\n\r\n"
                + "PK log lines of push_log.zip\r\n"));
        assertEquals(TaskResult.ResultState.Success, task.getResult().state);
        assertEquals("ok", ((UploadModels.FormResult) task.getResult()).content);
        assertFalse(log.exists());
        // Both the file and its entry in the temp set must be gone.
        assertFalse(UploadLog.mFileToRemove.contains(log.getPath()));
    }

    @Test
    public void aFileNotRegisteredStaysAndAServerErrorIsAServerFailure() throws Exception {
        // A 503 from the server must end the task as Fail_Server and keep the status code.
        status = 503;
        File kept = zip("kept.zip");

        BaseTask task = RequestDispatcher.getInstance().submit(form(base + "/uploadfile.php", kept));
        waitUntil(task, kept, false);

        assertNotNull(posted.poll(5, TimeUnit.SECONDS));
        assertEquals(TaskResult.ResultState.Fail_Server, task.getResult().state);
        assertEquals(503, task.getResult().statusCode);
        // The file was never registered as temporary, so it survives even though the upload went
        // out.
        assertTrue(kept.exists());
    }
}
