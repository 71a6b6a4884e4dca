/*
 * Fetches the update's XML config from CDN backup URLs and then downloads and verifies the APK,
 * all within one run on the worker thread. run first joins each host in task.info.urls with the
 * md5 path, and ConfigCallback parses the reply into targetVersion, apkUrl and apkHash and sets
 * needDownload. If needDownload is set, run reuses an existing APK whose hash matches. Otherwise
 * it fetches the APK through executeResumable into a .tmp file, and ApkDownloadCallback streams
 * the bytes, renames the file and sets downloadDone. run then hashes the result. Results reach the
 * listener through posted Runnables, and cancel stops the byte copy.
 */
package com.yy.update.download;

import com.yy.update.UpdateInfo;
import com.yy.update.UpdateTask.ContextTask;
import com.yy.update.callback.DownloadListener2;
import com.yy.update.download.TaskExecutor.Notifier;
import com.yy.update.http.HttpExecutor;
import com.yy.update.log.AppLog;
import com.yy.update.util.CommonUtils;
import com.yy.update.util.FileHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class UpdateTask extends BaseTask implements CancelableTask {

    /**
     * When set, run clears cancelHolder.task on exit, so a later cancel through the holder no
     * longer reaches this task.
     */
    private CancelHolder cancelHolder;

    /**
     * 是否下载APK
     */
    private boolean needDownload;

    /**
     * 下载完成标识
     */
    private boolean downloadDone;

    /**
     * 任务是否取消
     */
    private volatile boolean cancelled;

    /**
     * 下载通知接口
     */
    DownloadListener2 listener;

    ///////////////////////////////////////////////////////////////////////////
    // 构造函数
    ///////////////////////////////////////////////////////////////////////////
    public UpdateTask(ContextTask context, Notifier notifier, DownloadListener2 listener) {
        super(context, notifier);
        this.needDownload = false;
        this.downloadDone = false;
        this.cancelled = false;
        this.listener = listener;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Runnable implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        ///////////////////////////////////////////////////////////////////////////
        // 1. get update config
        ///////////////////////////////////////////////////////////////////////////
        // 请求更新配置，地址由后台返回的备份URL列表生成
        UpdateInfo info = this.task.info;
        List<String> urls = info.urls;
        String[] apkBackupUrls = null;
        // Backup URLs are built only when task.info has at least one host and a non-null md5 path;
        // otherwise null is passed on to executeBackupUrls.
        if (urls != null && urls.size() > 0 && info.md5 != null) {
            apkBackupUrls = new String[urls.size()];
            for (int i = 0; i < apkBackupUrls.length; ++i) {
                StringBuilder sb = new StringBuilder();
                sb.append("http://");
                String url = urls.get(i);
                if (url.startsWith("/")) {
                    url = url.substring(1, url.length());
                }
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                sb.append(url);
                String md5 = info.md5;
                if (!md5.startsWith("/")) {
                    md5 = "/" + md5;
                }
                sb.append(md5);

                apkBackupUrls[i] = sb.toString();
            }
        }

        ConfigCallback configCallback = new ConfigCallback();
        // run reads needDownload right after this call, so the download step only runs if
        // ConfigCallback has finished by the time executeBackupUrls returns.
        HttpExecutor.getInstance().executeBackupUrls(apkBackupUrls, configCallback);
        ///////////////////////////////////////////////////////////////////////////
        // 2. download apk
        ///////////////////////////////////////////////////////////////////////////
        if (needDownload) {
            boolean fileExists;
            String updateFilePath = getApkPath();
            File file = new File(updateFilePath);
            // There are three cases: no file means a download; a file whose hash does not match
            // apkHash is deleted and downloaded again; a matching file is reported as already
            // present.
            if (!file.exists()) {
                fileExists = false;
            } else if (!isApkValid(file)) {
                // 已存在的APK文件无效，删除
                boolean deleteRes = file.delete();
                fileExists = false;
                AppLog.logInfo("[Download Apk] found invalid file path=%s and delete res=%s ",
                        updateFilePath, Boolean.toString(deleteRes));
            } else {
                fileExists = true;
            }
            if (fileExists) {
                // 文件存在且有效，通知用户
                notifyApkStatus(true, DownloadListener2.DOWNLOAD_APK_ALREADY_EXIST);
            } else {
                // 下载APK文件
                String[] apkUrls = CommonUtils.buildApkUrls(this.task.info);
                // 保证目录存在
                ensureDownloadDir();
                // Bytes go to a .tmp file and reach the final path only after a complete copy, so
                // an interrupted copy is never left at the final APK path.
                String tmpFilePath = getApkPath() + ".tmp";
                File tmpFile = new File(tmpFilePath);
                ApkDownloadCallback callback = new ApkDownloadCallback(tmpFile);
                // As in the config step, downloadDone is read right after this call, so the
                // success handling below only follows a callback that has finished.
                HttpExecutor.getInstance().executeResumable(apkUrls, tmpFilePath, callback);

                // When downloadDone stays false, nothing more is posted here: the callback's error
                // paths have already posted, and a cancel posts nothing.
                if (downloadDone) {
                    String filePath = getApkPath();
                    // The renamed file is hashed again. A mismatch posts DOWNLOAD_APK_VERIFY_ERROR
                    // and reports code 204; a match posts DOWNLOAD_APK_SUCCESS and reports type 1
                    // with code 900.
                    if (!isApkValid(new File(filePath))) {
                        AppLog.logError("[Download Apk] download apk invalid! filePath:%s", filePath);
                        notifyApkStatus(false, DownloadListener2.DOWNLOAD_APK_VERIFY_ERROR);
                        reportStatus(0, 204);
                    } else {
                        // 通知用户apk下载完成，可以安装
                        notifyApkStatus(true, DownloadListener2.DOWNLOAD_APK_SUCCESS);
                        reportStatus(1, 900);
                    }
                }
            }
        }

        if (cancelHolder != null) {
            cancelHolder.task = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CancelableTask implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void cancel() {
        // Only sets the flag, which is checked once per buffer read in the APK copy loop; the
        // config request, the hashing and the rename are not interrupted.
        cancelled = true;
    }

    private String getApkPath() {
        return CommonUtils.buildApkPath(this.task.info, this.task.context);
    }

    private boolean isApkValid(File apkFile) {
        // Compares case-insensitively with the hash taken from the config, after any prefix up to
        // '}' has been removed.
        return FileHasher.hash(apkFile).equalsIgnoreCase(this.task.info.apkHash);
    }

    private void notifyApkStatus(final boolean valid, final int status) {
        post(new Runnable() {

            @Override
            public void run() {
                if(valid) {
                    UpdateTask.this.task.state = 2;
                }
                if(UpdateTask.this.listener != null) {
                    UpdateTask.this.listener.onDownloadApkStatus(valid,status,null);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////
    private void reportStatus(int type, int code) {
        new ReportEvent.Builder().context(this.task.context).type(type)
                .code(code).info(this.task.info).build().send();
    }

    private void ensureDownloadDir() {
        File downloadDir = new File(this.task.info.config.downloadDir);
        // A mkdirs failure is only logged; opening the .tmp stream would then throw and be
        // reported as an HTTP error.
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            AppLog.logError("[Download Apk] mkdirs return false");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 下载apk包文件Http回调
     */
    final class ApkDownloadCallback implements HttpExecutor.ResponseCallback {

        private File tmpFile;

        public ApkDownloadCallback(File tmpFile) {
            this.tmpFile = tmpFile;
        }

        @Override
        public final void onHttpConnectedSuccess(int resCode, Response response) {
            // Only 200 and 206 are accepted; anything else posts DOWNLOAD_APK_HTTP_ERROR and
            // reports 203 without touching the .tmp file.
            if (resCode != HttpURLConnection.HTTP_OK && resCode != HttpURLConnection.HTTP_PARTIAL) {
                AppLog.logError("[Download Apk] resCode Error, resCode:%d", resCode);
                notifyApkStatus(false, DownloadListener2.DOWNLOAD_APK_HTTP_ERROR);
                reportStatus(0, 203);
                return;
            }

            String updateFilePath = "";
            String tmpFilePath = "";
            int contentLength = response.getContentLength();
            OutputStream os = null;
            try {
                // 保证目录存在
                ensureDownloadDir();
                updateFilePath = getApkPath();
                tmpFilePath = tmpFile.getPath();
                // Append mode is used only for 206, so a partial response continues the existing
                // .tmp bytes while a 200 rewrites the file from the start.
                os = new FileOutputStream(tmpFile, resCode == HttpURLConnection.HTTP_PARTIAL);
                long totalWrite = tmpFile.length();
                // totalWrite is read after the stream is opened, so it is 0 for a truncated file.
                // For example, 1000 kept bytes plus a 206 with length 500 gives totalLen 1500, and
                // progress starts at 1000. An unknown length of -1 on a fresh file gives -1, which
                // turns progress off.
                final int totalLen = (int) (contentLength + totalWrite);
                byte[] buf = new byte[4096];
                int len;
                InputStream is = response.getInputStream();
                while ((len = is.read(buf)) != -1) {
                    // On cancel it returns without setting downloadDone, so no rename or status
                    // follows and the bytes written so far stay in the .tmp file; finally still
                    // closes the stream.
                    if (cancelled) {
                        AppLog.logInfo("[Download Apk]Task Cancel! totalWrite=%d, " +
                                "tmpFilePath=%s, tmpFileSize=%d",
                                totalWrite, tmpFile.getPath(), tmpFile.length());
                        return;
                    }
                    totalWrite += len;
                    os.write(buf, 0, len);
                    if (totalLen > 0) {
                        // Each chunk posts its own Runnable with a copy of the running total taken
                        // at that moment.
                        final long write = totalWrite;
                        // 回调当前进度给客户端
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (UpdateTask.this.listener != null) {
                                    UpdateTask.this.listener.onDownloadApkProgress(totalLen, write);
                                }
                            }
                        });
                    }
                }

                // Set only after the stream reaches its end without an exception.
                downloadDone = true;
            } catch (Exception e) {
                // Exceptions leave downloadDone false, so the .tmp file is not renamed.
                AppLog.logError("[Download Apk] download error, "
                                + "updateFilePath=%s, tmpFilePath=%s, excpetion:%s",
                        updateFilePath, tmpFile.getPath(), e.toString());
                notifyApkStatus(false, DownloadListener2.DOWNLOAD_APK_HTTP_ERROR);
                reportStatus(0, 203);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {

                    }
                }
            }

            // 下载成功，文件重命名
            if (downloadDone) {
                File tmpFile = new File(tmpFilePath);
                File updateFile = new File(updateFilePath);
                // A failed rename is only logged; run's later hash check of the final path then
                // decides the reported result.
                if (!tmpFile.renameTo(updateFile)) {
                    AppLog.logError("[Download Apk] rename file error, " +
                    		"oldName=%s, newName=%s", tmpFilePath, updateFilePath);
                }
            }
        }

        @Override
        public final void onHttpConnectedFailed(String msg) {
            AppLog.logError("[Download Apk] download error, message:%s", msg);
            notifyApkStatus(false, DownloadListener2.DOWNLOAD_APK_HTTP_ERROR);
            reportStatus(0, 203);
        }
    }

    /**
     * 更新配置请求回调
     */
    private final class ConfigCallback implements HttpExecutor.ResponseCallback {

        @Override
        public final void onHttpConnectedSuccess(int resCode, Response response) {
            // A non-200 reply leaves needDownload false, so run skips the APK step after the
            // config HTTP error is posted.
            if (resCode != HttpURLConnection.HTTP_OK) {
                AppLog.logError("[Download Config] resCode Error, resCode:%d", resCode);
                notifyConfigStatus(DownloadListener2.DOWNLOAD_UPDATE_CONFIG_HTTP_ERROR, null);
                reportStatus(0, 101);
                return;
            }

            String apkUrl = null;
            String apkMd5 = null;
            String newVer = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 禁止解析外部实体
                try {
                    // External entity handling is turned off where the parser supports it; if a
                    // feature is unsupported, the exception is ignored and parsing proceeds.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // 解析器不支持该特性
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(response.getInputStream());
                Element info = document.getDocumentElement();
                // getAttribute returns an empty string for a missing attribute, so a root element
                // without version fails this check.
                newVer = info.getAttribute("version");
                if (CommonUtils.isEmpty(newVer)) {
                    throw new IllegalStateException("version is null");
                }

                // 保存新版本信息
                UpdateTask.this.task.info.targetVersion = newVer;

                // Only the first apk element is read; if there is none, item(0) is null and the
                // resulting exception becomes a content error.
                Element apkElement = (Element) info.getElementsByTagName(
						"apk").item(0);
                apkUrl = String.valueOf(apkElement.getAttribute("url"));
                if (CommonUtils.isEmpty(apkUrl)) {
                    throw new IllegalStateException("apkurl is null");
                }
                apkMd5 = String.valueOf(apkElement.getAttribute("hash"));
                if (CommonUtils.isEmpty(apkMd5)) {
                    throw new IllegalStateException("apkhash is null");
                }

                // Everything up to and including the first '}' is removed, so "{x}abcd" becomes
                // "abcd"; a hash without '}' is kept as it is.
                int md5Index = apkMd5.indexOf('}');
                if (md5Index != -1) {
                    apkMd5 = apkMd5.substring(md5Index + 1);
                }

                // 保存当前更新apk下载地址和新版本的hash值
                UpdateTask.this.task.info.apkUrl = apkUrl;
                UpdateTask.this.task.info.apkHash = apkMd5;

                // 通知用户有新版本，可以下载
                needDownload = true;

                // needDownload is set on the callback's thread before the status is posted, and
                // run reads it after the request call returns.
                notifyConfigStatus(DownloadListener2.DOWNLOAD_UPDATE_CONFIG_SUCCESS, apkUrl);

            } catch (Exception ex) {
                // Any parse failure posts UPDATE_CONFIG_CONTENT_ERROR and reports 103;
                // targetVersion may already have been stored by then.
                AppLog.logError("[Download Config] parse error, newVer=%s, apkUrl=%s, apkMd5=%s, exception:%s",
                        newVer, apkUrl, apkMd5, ex.toString());
                notifyConfigStatus(DownloadListener2.UPDATE_CONFIG_CONTENT_ERROR, null);
                reportStatus(0, 103);
            }
        }

        @Override
        public final void onHttpConnectedFailed(String msg) {
            AppLog.logError("[Download Config] parse error, message:%s", msg);
            notifyConfigStatus(DownloadListener2.DOWNLOAD_UPDATE_CONFIG_HTTP_ERROR, null);
            reportStatus(0, 101);
        }

        /**
         * 通知回调配置请求结果
         */
        private void notifyConfigStatus(final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (UpdateTask.this.listener != null) {
                        UpdateTask.this.listener.onDownloadUpdateConfigStatus(code, msg);
                    }
                }
            });
        }
    }
}
