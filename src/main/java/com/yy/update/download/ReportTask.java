/*
 * Sends one report that joins caller-supplied app details with the update fields saved before
 * installation, then clears the saved store. run reads the rule id, the source and target versions
 * and the force level from the keys InstallTask wrote. It builds a ReportEvent of type 1 and code
 * 901 with the app id, name, APK URL and hash, sends it, and then commits a clear of the store.
 */
package com.yy.update.download;

import android.content.Context;

import com.yy.update.util.PrefStore;

/**
 * 上报实现任务
 */
final class ReportTask implements Runnable {

    private String appId;

    private String appName;

    private String apkUrl;

    private String apkHash;

    private Context context;

    ///////////////////////////////////////////////////////////////////////////
    // 构造函数
    ///////////////////////////////////////////////////////////////////////////
    public ReportTask(Context context, String appId, String appName, String apkHash,
                      String apkUrl) {
        this.appId = appId;
        this.appName = appName;
        this.apkUrl = apkUrl;
        this.apkHash = apkHash;
        this.context = context;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Runnable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        PrefStore store = new PrefStore(context);
        String ruleId = store.getString("pref_ruleid");
        String sourceVer = store.getString("pref_source_ver");
        String targetVer = store.getString("pref_target_ver");
        String forceLevel = store.getString("pref_force_level");

        // The values are read before the clear, so the ones sent are those saved at install time.
        new ReportEvent.Builder().context(context).appId(appId).appName(appName).ruleId(ruleId)
                .sourceVer(sourceVer).targetVer(targetVer).forceLevel(forceLevel).apkUrl(apkUrl)
                .type(1).code(901).apkHash(apkHash).build().send();

        // 为本地保存的更新信息清除
        store.edit().clear().commit();
    }
}
