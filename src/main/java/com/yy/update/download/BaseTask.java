package com.yy.update.download;

import com.yy.update.UpdateTask.ContextTask;
import com.yy.update.download.TaskExecutor.Notifier;

/**
 * A step of one update request, run on the executor; results go back through the notifier.
 */
abstract class BaseTask implements Runnable {

    protected ContextTask task;

    private Notifier notifier;

    BaseTask(ContextTask task, Notifier notifier) {
        this.task = task;
        this.notifier = notifier;
    }

    protected void post(Runnable r) {
        notifier.notify(r);
    }
}
