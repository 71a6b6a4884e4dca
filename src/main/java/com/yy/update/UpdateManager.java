/*
 * Coordinates the update flow as a process-wide singleton. init stores the config, creates the
 * executor and sets up logging. Then checkUpdate, downloadApk and installApk each build a task
 * through TaskFactory and hand it to that executor. The three calls share one current task:
 * checkUpdate replaces it, and the later two run only once its state has reached 1 and 2
 * respectively. Each public step throws IllegalStateException if init has not been called.
 */
package com.yy.update;

import com.yy.update.callback.DownloadListener2;
import com.yy.update.callback.InstallListener;
import com.yy.update.callback.QueryListener;
import com.yy.update.download.ExecutorFactory;
import com.yy.update.download.TaskExecutor;
import com.yy.update.download.TaskFactory;
import com.yy.update.log.AppLog;
import com.yy.update.util.PrefStore;

// 此类负责调用各个方法的线程调度
// 维持整个请求的逻辑
public final class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    /**
     * The request shared by the query, download and install steps, replaced on every checkUpdate.
     */
    private UpdateTask.ContextTask task;

    private TaskExecutor executor;

    private UpdateConfig config;

    /**
     * Public copies of the test-server settings, taken from the config in init.
     */
    public String serverUrl;
    public boolean useTestServer;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    // 不能为空
    public final void init(final UpdateConfig config) {
        // Calling init again replaces config and executor, while a task created earlier keeps its
        // own config snapshot.
        if (config == null) {
            throw new IllegalArgumentException("config is null!");
        }
        this.config = config;

        // 测试服务器配置
        this.useTestServer = config.useTestServer;
        this.serverUrl = config.serverUrl;

        // The executor must exist before AppLog.init, which is handed the same executor.
        this.executor = ExecutorFactory.create();

        // AppLog初始化
        AppLog.init(config.updateDir, config.logPrinter, this.executor);

        // 已记录的目标版本与当前版本一致时执行任务
        PrefStore pref = new PrefStore(config.context);
        String storedTargetVersion = pref.getString("pref_target_ver");
        // Runs the target-version task when the version saved under pref_target_ver equals the
        // running version ignoring case, e.g. stored "2.1.0" and current "2.1.0". A missing stored
        // value never matches, since equalsIgnoreCase(null) is false.
        if (config.sourceVersion.equalsIgnoreCase(storedTargetVersion)) {
            Runnable ri = TaskFactory.createTargetVersionTask(config.context, config.uniqueId, config.productId, config.secret, config.appId);

            executor.executeTask(ri);
        }
    }

    /**
     * allFileSize seeds info.fileSize before the query, and the task starts at state 0. The query
     * outcome arrives through the callback, not the return value.
     */
    public final boolean checkUpdate(long allFileSize, QueryListener callback) {
        checkInit();

        UpdateTask.ContextTask request = new UpdateTask.ContextTask(config);
        request.info.fileSize = allFileSize;
        request.info.downloadedBytes = 0;
        request.state = 0;
        task = request;

        Runnable r = TaskFactory.createQueryTask(task, executor.getNotifier(), callback);

        executor.executeTask(r);

        return true; // 每次都请求更新配置，所以一定是成功的
    }

    public final boolean downloadApk(DownloadListener2 callback) {
        checkInit();

        // Returns false without scheduling when no query has run or the current task has not
        // reached state 1.
        if (!checkState(1)) {
            return false;
        }

        Runnable r = TaskFactory.createDownloadTask(task, executor.getNotifier(), callback);

        executor.executeTask(r);

        return true;
    }

    public final boolean installApk(InstallListener callback) {
        checkInit();

        // Install needs state 2 or more on the current task, or nothing is scheduled.
        if (!checkState(2)) {
            return false;
        }

        Runnable r = TaskFactory.createInstallTask(task, executor.getNotifier(), callback);

        executor.executeTask(r);

        return true;
    }

    private void checkInit() {
        if (config == null) {
            throw new IllegalStateException("AppUpdateServices must init with config first!");
        }
    }

    /**
     * Passes when task.state is at least the requested value, so checkState(1) also passes at
     * state 2. Failures are only logged, and the caller sees false.
     */
    private boolean checkState(int state) {
        boolean result = false;
        if (task == null) {
            AppLog.logError("request is null");
        } else if (task.state < state) {
            AppLog.logError("request is not satisfied! Is previous task success?");
        } else {
            result = true;
        }
        return result;
    }
}
