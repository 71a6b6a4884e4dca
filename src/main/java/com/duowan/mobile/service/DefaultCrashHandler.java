/*
 * Uncaught-exception handler that prepares the logger, writes the stack trace to a crash log,
 * reports it in the background and then passes the crash on to a crash listener and to the
 * previously installed handler. The log goes to the default directory when external storage is
 * mounted and to logDir otherwise. Forwarding goes through YService.execute for main-thread
 * crashes and runs directly on the crashing thread otherwise.
 */
package com.duowan.mobile.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.net.CrashGuard;
import com.duowan.mobile.utils.CrashLogWriter;
import com.duowan.mobile.utils.CrashReporter;
import com.duowan.mobile.utils.ExecutorHelper;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.MimeTypes;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DefaultCrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {

        // Fields are read once into finals, so the runnables below all see the same values.
        final AtomicBoolean sender = sendFlag;
        final CrashGuard.CrashListener listener = crashListener;
        final Thread.UncaughtExceptionHandler original = defaultHandler;

        // Delegated preparation is used when the send flag isn't set and a listener or previous
        // handler will receive the crash; otherwise full crash preparation runs.
        if (!(sender != null && sender.get()) && (listener != null || original != null)) {
            Logger.prepareForDelegatedCrash();
        } else {
            Logger.prepareForCrash();
        }

        // A null throwable stops after logger preparation: nothing is written, reported or
        // forwarded.
        if (throwable == null) {
            return;
        }
        final String report = Logger.getStackTrace(throwable);
        final String logdir = logDir;
        final String folderName = CrashGuard.getInstance().getLogPaths().getFolderName();
        // A failed write is logged through android.util.Log, and the report reaches Logger only
        // after a successful write.
        if (MimeTypes.isExternalStorageMounted()) {
            try {

                CrashLogWriter.write(CrashLogWriter.getDefaultDir(), folderName, report, true, System.currentTimeMillis());
                Logger.error("DefaultUEH", report);
            } catch (Exception e) {
                Log.e("DefaultUEH", e.toString());

            }
        } else {

            try {

                CrashLogWriter.write(logdir, folderName, report, true, System.currentTimeMillis());
                Logger.error("DefaultUEH", report);
            } catch (Exception e) {
                Log.e("DefaultUEH", e.toString());

            }
        }

        if (CrashGuard.getInstance().isReportEnabled()) {
            YService.stopService();
        }

        // Reporting runs on the cached pool and swallows every Throwable, so a failed report
        // cannot stop the forwarding below.
        ExecutorHelper.getCachedPool().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    CrashReporter reporter = new CrashReporter();
                    CrashGuard.getInstance();
                    Context context = CrashGuard.getContext();

                    // 上报崩溃日志
                    if (context != null) {
                        reporter.report(CrashReporter.CrashReportType.crash, context.getPackageName(), report, //
                                LoginInfoStore.getInstance().getUid());
                    }
                } catch (Throwable t) {
                }
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (listener != null) {
                    deliverCrash(listener);
                }
                if (original != null) {
                    deliverCrash(original);
                }
            }

            private void deliverCrash(final CrashGuard.CrashListener listener) {
                listener.onCrash(report);
            }

            private void deliverCrash(final Thread.UncaughtExceptionHandler handler) {
                handler.uncaughtException(thread, throwable);
            }
        };

        // Example: a main-thread crash queues the forwarding through YService.execute, while a
        // worker-thread crash runs it immediately on that thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            YService.execute(runnable); // 主线程异常
        } else {
            runnable.run();
        }
    }

    private String logDir;
    // The handler installed before this one, which the crash goes on to.
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private AtomicBoolean sendFlag;
    private CrashGuard.CrashListener crashListener;
}
