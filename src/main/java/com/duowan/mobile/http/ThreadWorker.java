/*
 * Runs a subclass's work on one HandlerThread. start creates the thread once and then calls
 * onStart, and post queues objects that reach onMessage on that thread in posting order.
 */
package com.duowan.mobile.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class ThreadWorker {
    protected volatile Looper looper;

    private volatile WorkerHandler handler;

    // 防止重复启动
    private boolean started = false;

    public final synchronized void start() {
        if (!started) {
            started = true;
            initThread();
            onStart();
        }
    }

    private synchronized void initThread() {
        // The null check lets both start and post call this method without creating a second
        // thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("DemoDaemonService");
            thread.start();

            // getLooper blocks until the new thread has prepared its looper, so the handler below
            // always gets a live looper.
            looper = thread.getLooper();
            handler = new WorkerHandler(looper);
        }
    }

    public final void post(Object action) {
        // Posting before start still creates the thread, but onStart has not run, so the
        // subclass's setup may not exist yet.
        initThread();

        Message msg = handler.obtainMessage();
        msg.obj = action;
        handler.sendMessage(msg);
    }

    protected abstract void onStart();

    protected abstract void onMessage(Object action);

    private final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            onMessage(msg.obj);
        }
    }
}
