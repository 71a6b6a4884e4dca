/*
 * Runs UpdateManager's query, download, resume and install steps against a ReplacementServer that
 * serves a 300000-byte apk through UpdateService. setUp writes the apk and registers handlers that
 * record each Range header and can override the apk and query answers. It then points the JVM at
 * the server and initialises the singleton UpdateManager with a download dir and product id. check
 * and download start an operation and poll the main looper until its listener reports, since
 * results arrive asynchronously. tearDown stops the server and clears the proxy properties.
 */
package com.yy.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.yy.stubserver.ReplacementServer;
import com.yy.stubserver.UpdateService;
import com.yy.update.callback.DownloadListener2;
import com.yy.update.callback.QueryListener;
import com.yy.update.callback.result.ApkDownloadStatus;
import com.yy.update.callback.result.QueryResult;
import com.yy.update.log.LogPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private ReplacementServer server;
    /**
     * A thread-safe list, since the server handler adds to it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private File downloadDir;
    private byte[] apkBytes;
    /** When set, the apk is served whole with 200 whatever range is asked for. */
    private volatile boolean rangeIgnored;
    /** When set, the update query is answered with this JSON. */
    private volatile String queryAnswer;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        apkBytes = new byte[300000];
        // Seed 7 makes the apk bytes the same on every run, and 300000 bytes lets a 100000-byte
        // part file hold a third.
        new Random(7).nextBytes(apkBytes);
        File apk = new File(context.getCacheDir(), "pomodoro-2.1.0.apk");
        Files.write(apk.toPath(), apkBytes);

        server = ReplacementServer.start(0);
        server.register(UpdateService.HOST, "/apk/", request -> {
            // String.valueOf turns a missing header into "null", which the tests compare against.
            ranges.add(String.valueOf(request.header("Range")));
            return rangeIgnored
                    ? new ReplacementServer.Response(200, "application/vnd.android.package-archive", apkBytes) : null;
        });
        server.register(UpdateService.HOST, "/check4update",
                request -> queryAnswer == null ? null : ReplacementServer.Response.json(queryAnswer));
        new UpdateService("2.1.0", apk).registerOn(server);
        server.pointJvmAtMe();

        downloadDir = new File(context.getFilesDir(), "update");
        UpdateManager.getInstance().init(new UpdateConfig.Builder(context)
                .setDownloadDir(downloadDir.getPath())
                .setLogPrinter(new LogPrinter() {
                    @Override
                    public void log(int level, String s, Object... objects) {
                        System.out.println("update: " + String.format(s, objects));
                    }
                })
                .setProductId("pomodoro-android")
                .build());
    }

    @After
    public void tearDown() {
        server.stop();
        // System properties live for the whole JVM, so the proxy settings are cleared to keep them
        // from reaching later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void checkFindsTheNewerReleaseDownloadsItAndASecondRunResumesAPartWrittenFileThenInstallsIt() throws Exception {
        Query query = check();
        assertEquals(QueryListener.UPDATE_AVAILABLE, query.status);
        // The update content is the apk's URL on the update host.
        assertEquals("http://updateplf.example/apk/2.1.0/pomodoro-2.1.0.apk", query.content);

        Download first = download();
        assertTrue(first.success);
        assertEquals(DownloadListener2.DOWNLOAD_APK_SUCCESS, first.status);
        // The downloaded file is named after the product id and the version, joined by an
        // underscore.
        File apk = new File(downloadDir, "pomodoro-android_2.1.0.apk");
        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
        // The first download sends no Range header.
        assertEquals("null", ranges.get(0));

        // second run: the apk is gone and a third of it lies in the .tmp file
        assertTrue(apk.delete());
        // 100000 of the 300000 bytes go to the .tmp file beside the apk, as an interrupted
        // download leaves it.
        try (FileOutputStream out = new FileOutputStream(apk.getPath() + ".tmp")) {
            out.write(apkBytes, 0, 100000);
        }
        assertEquals(QueryListener.UPDATE_AVAILABLE, check().status);
        Download second = download();
        assertEquals(DownloadListener2.DOWNLOAD_APK_SUCCESS, second.status);
        // The second download asks for bytes from 100000 on, the size of the part file.
        assertEquals("bytes=100000-", ranges.get(1));
        // The progress total is the full 300000, not the 200000 left to fetch.
        assertEquals(300000, second.lastTotal);
        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
        // Once the download completes, the part file is gone.
        assertFalse(new File(apk.getPath() + ".tmp").exists());

        // the checked apk goes to the package installer
        assertTrue(UpdateManager.getInstance().installApk((status, detail) -> fail("install failed: " + status)));
        Intent install = null;
        // The install intent may be started later, so the main looper is idled and checked every
        // 10 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aPartFileThatDoesNotMatchFailsTheMd5CheckAndTheNextRunFetchesItAnew() throws Exception {
        File apk = new File(downloadDir, "pomodoro-android_2.1.0.apk");
        assertTrue(downloadDir.mkdirs() || downloadDir.isDirectory());
        try (FileOutputStream out = new FileOutputStream(apk.getPath() + ".tmp")) {
            // 100000 zero bytes are not a prefix of the apk, so resuming from them gives a file
            // whose MD5 does not match.
            out.write(new byte[100000]);
        }
        check();
        Download bad = download();
        assertFalse(bad.success);
        assertEquals(DownloadListener2.DOWNLOAD_APK_VERIFY_ERROR, bad.status);

        // After the verify error the next run downloads the whole apk correctly, so the bad part
        // was not kept.
        check();
        Download again = download();
        assertEquals(DownloadListener2.DOWNLOAD_APK_SUCCESS, again.status);
        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aServerThatIgnoresTheRangeSendsTheWholeApkWhichReplacesThePartFile() throws Exception {
        File apk = new File(downloadDir, "pomodoro-android_2.1.0.apk");
        assertTrue(downloadDir.mkdirs() || downloadDir.isDirectory());
        try (FileOutputStream out = new FileOutputStream(apk.getPath() + ".tmp")) {
            out.write(apkBytes, 0, 100000);
        }
        // With rangeIgnored the server still receives bytes=100000- but answers 200 with the whole
        // apk.
        rangeIgnored = true;
        check();
        Download download = download();
        assertEquals("bytes=100000-", ranges.get(0));
        assertEquals(DownloadListener2.DOWNLOAD_APK_SUCCESS, download.status);
        // The result equals the 300000-byte apk, so the whole response replaced the part file;
        // appending it would have given 400000 bytes.
        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anAnswerWithoutAReleaseDescriptionIsHeardAsNoUpdate() throws Exception {
        // The answer carries only an "r" field and no release.
        queryAnswer = "{\"r\":\"1\"}";
        assertEquals(QueryListener.UPDATE_NOT_AVAILABLE, check().status);
    }

    @Test
    public void anAppAlreadyAtTheReleaseHearsNoUpdate() throws Exception {
        // The server is restarted with UpdateService at version 2.0.0 and none of the setUp
        // handlers.
        server.stop();
        server = ReplacementServer.start(0);
        new UpdateService("2.0.0", new File(RuntimeEnvironment.getApplication().getCacheDir(), "pomodoro-2.1.0.apk"))
                .registerOn(server);
        server.pointJvmAtMe();

        assertEquals(QueryListener.UPDATE_NOT_AVAILABLE, check().status);
        // With no update found, downloadApk does not start and returns false.
        assertFalse(UpdateManager.getInstance().downloadApk(new Download()));
    }

    private Query check() throws InterruptedException {
        Query query = new Query();
        UpdateManager.getInstance().checkUpdate(42L, query);
        waitFor(query);
        return query;
    }

    private Download download() throws InterruptedException {
        Download download = new Download();
        assertTrue(UpdateManager.getInstance().downloadApk(download));
        waitFor(download);
        return download;
    }

    /**
     * Polls every 10 ms for up to 20 seconds, idling the main looper each time so callbacks posted
     * there run, and fails with "no answer in time" if the listener never reports.
     */
    private static void waitFor(Done done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.done);
    }

    private static class Done {
        /**
         * volatile so a flag set on another thread is seen by the polling loop.
         */
        volatile boolean done;
    }

    private static final class Query extends Done implements QueryListener {
        int status;
        String content;

        @Override
        public void onQueryResult(int status, QueryResult result) {
            this.status = status;
            // content is the result's content string, which is the apk URL when an update exists.
            this.content = result.getContent();
            done = true;
        }
    }

    private static final class Download extends Done implements DownloadListener2 {
        boolean success;
        int status;
        long lastTotal;

        @Override
        public void onDownloadUpdateConfigStatus(int status, String content) {
        }

        @Override
        public void onDownloadApkStatus(boolean success, int status, ApkDownloadStatus detail) {
            this.success = success;
            this.status = status;
            done = true;
        }

        @Override
        public void onDownloadApkProgress(long fileSize, long downloadedSize) {
            lastTotal = fileSize;
        }
    }
}
