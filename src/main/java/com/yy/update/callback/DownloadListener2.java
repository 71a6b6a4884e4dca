/*
 * Receives download outcomes: config-download status, the apk result with details, and progress as
 * total and downloaded bytes.
 */
package com.yy.update.callback;

import com.yy.update.callback.result.ApkDownloadStatus;

public interface DownloadListener2 {

    /**
     * Success and already-exist codes sit in the 900s while error codes are small integers, so
     * compare against these constants.
     */
    int DOWNLOAD_UPDATE_CONFIG_SUCCESS = 901;
    int DOWNLOAD_UPDATE_CONFIG_HTTP_ERROR = 1;
    int UPDATE_CONFIG_CONTENT_ERROR = 2;

    // download apk status
    int DOWNLOAD_APK_SUCCESS = 902;
    int DOWNLOAD_APK_HTTP_ERROR = 3;
    int DOWNLOAD_APK_VERIFY_ERROR = 4;

    int DOWNLOAD_APK_ALREADY_EXIST = 903;

    void onDownloadUpdateConfigStatus(int status, String content);

    void onDownloadApkStatus(boolean success, int status, ApkDownloadStatus detail);

    void onDownloadApkProgress(long fileSize, long downloadedSize);
}
