/*
 * Checks a downloaded APK against its expected hash and then asks the system package installer to
 * open it, as a Runnable for the worker thread. run builds the APK path from the shared task info
 * and compares the file's hash with info.apkHash. On a mismatch it posts a verify failure to the
 * listener, sends a report and stops. Otherwise it saves the rule id, force level and versions to
 * preferences and fires an install intent through a PendingIntent.
 */
package com.yy.update.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.yy.update.UpdateTask.ContextTask;
import com.yy.update.callback.InstallListener;
import com.yy.update.download.TaskExecutor.Notifier;
import com.yy.update.log.AppLog;
import com.yy.update.util.CommonUtils;
import com.yy.update.util.FileHasher;
import com.yy.update.util.PrefStore;

import java.io.File;

/**
 * 安装任务
 */
final class InstallTask extends BaseTask {

    /**
     * 安装回调接口
     */
    private InstallListener listener;

    ///////////////////////////////////////////////////////////////////////////
    // 构造函数
    ///////////////////////////////////////////////////////////////////////////
    public InstallTask(ContextTask context, Notifier notifier, InstallListener listener) {
        super(context, notifier);
        this.listener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Runnable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        String filePath = CommonUtils.buildApkPath(this.task.info, this.task.context);
        File apkFile = new File(filePath);
        if (!FileHasher.hash(apkFile).equalsIgnoreCase(this.task.info.apkHash)) {
            AppLog.logError("[Install APK] install apk invalid, path:%s", filePath);
            notifyInstallFailed(InstallListener.INSTALL_APK_VERIFY_FAILED);
            new ReportEvent.Builder().context(this.task.context)
                    .type(0)
                    .code(308).info(this.task.info).build()
                    .send();
            return;
        }

        // 更新安装，保存更新相关信息，上报用
        PrefStore store = new PrefStore(this.task.context);
        // ReportTask later reads these same four keys to build its report, and they are saved only
        // after the hash has matched.
        store.edit().putString("pref_ruleid", task.info.ruleId)
        		.putString("pref_force_level", task.info.forceLevel)
        		.putString("pref_source_ver", task.info.config.sourceVersion)
        		.putString("pref_target_ver", task.info.targetVersion)
        		.commit();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code 0 first, so the
        // new one carries this intent's data.
        PendingIntent pi = PendingIntent.getActivity(this.task.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            pi.send();

        } catch (PendingIntent.CanceledException e) {
            // Only a cancelled PendingIntent reaches the listener; a successful send has no
            // callback.
            notifyInstallFailed(InstallListener.INSTALL_EXCEPTION_FAILED);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有方法
    ///////////////////////////////////////////////////////////////////////////
    private void notifyInstallFailed(final int code) {
        post(new Runnable() {

            @Override
            public void run() {
                if (InstallTask.this.listener != null) {
                    InstallTask.this.listener.onInstallFailed(code, null);
                }
            }

        });
    }
}
