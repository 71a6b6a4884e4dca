/*
 * Singleton service whose first getInstance call starts its worker thread and builds three
 * HttpServiceImpl workers on that thread's looper. Each worker is given a request class and a task
 * class. Every object posted to the service is passed to the download, text and upload workers in
 * that order through schedule.
 */
package com.duowan.mobile.http;

import android.util.Log;

import com.duowan.mobile.utils.ListUtils;

public class HttpService extends ThreadWorker {

    private static final HttpService instance = new HttpService();

    private HttpServiceImpl downloadWorker = null;

    private HttpServiceImpl textWorker = null;

    private HttpServiceImpl uploadWorker = null;

    public static HttpService getInstance() {
        // start runs only once, so each call after the first just returns the same instance.
        instance.start();

        return instance;
    }

    @Override
    protected final void onStart() {
        Log.v("DemoHttpService", "doStart");

        downloadWorker = new HttpServiceImpl(looper, Requests.DownloadRequest.class, Requests.FileTask.class);
        downloadWorker.onStart();

        textWorker = new HttpServiceImpl(looper, Requests.TextRequest.class, Requests.DownloadTask.class);
        textWorker.onStart();

        uploadWorker = new HttpServiceImpl(looper, Requests.UploadRequest.class, Requests.UploadTask.class);
        uploadWorker.onStart();
    }

    /**
     * For example, "a/b.zip" becomes "a/b.zip.tmp"; a path that ListUtils.isEmpty reports as empty
     * gives null.
     */
    public static String tempPath(String path) {
        String tempPath = null;

        if (!ListUtils.isEmpty(path)) {
            tempPath = path + ".tmp";
        }

        return tempPath;
    }

    @Override
    protected final void onMessage(Object action) {
        // One try block wraps all three calls, so an exception from an earlier worker keeps the
        // later workers from seeing the action.
        try {
            downloadWorker.schedule(action);

            textWorker.schedule(action);

            uploadWorker.schedule(action);
        } catch (final Exception e) {
            // just eat the exception
        }
    }
}
