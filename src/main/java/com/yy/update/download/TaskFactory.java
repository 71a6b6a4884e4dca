package com.yy.update.download;

import android.content.Context;

import com.yy.update.UpdateTask.ContextTask;
import com.yy.update.callback.DownloadListener2;
import com.yy.update.callback.InstallListener;
import com.yy.update.callback.QueryListener;
import com.yy.update.download.TaskExecutor.Notifier;

import java.util.List;

/**
 * Creates the tasks that UpdateManager and the log buffer hand to the executor.
 */
public final class TaskFactory {

    private TaskFactory() {
    }

    /**
     * Reports that the recorded target version is now installed.
     */
    public static Runnable createTargetVersionTask(Context context, String uniqueId, String productId,
                                                   String secret, String appId) {
        return new ReportTask(context, appId, productId, null, null);
    }

    public static Runnable createQueryTask(ContextTask task, Notifier notifier, QueryListener listener) {
        return new QueryTask(task, notifier, listener);
    }

    public static Runnable createDownloadTask(ContextTask task, Notifier notifier, DownloadListener2 listener) {
        return new UpdateTask(task, notifier, listener);
    }

    public static Runnable createInstallTask(ContextTask task, Notifier notifier, InstallListener listener) {
        return new InstallTask(task, notifier, listener);
    }

    /**
     * The writer takes a copy of the lines; the buffer is emptied so they are written once.
     */
    public static Runnable createLogWriter(String logDir, List<String> lines) {
        Runnable task = new LogWriteTask(logDir, lines);
        lines.clear();
        return task;
    }
}
