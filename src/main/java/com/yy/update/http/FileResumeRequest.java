/*
 * Resumes a download by asking the server only for bytes past those already in the temp file. It
 * keeps the retry and backup-URL behaviour of UrlRequest.
 */
package com.yy.update.http;

import com.yy.update.http.HttpExecutor.ResponseCallback;

import java.io.File;
import java.net.HttpURLConnection;

public final class FileResumeRequest extends UrlRequest {

    private String tempFilePath;

    public FileResumeRequest(String[] backupUrls, final String tempFilePath,
                             ResponseCallback callback, RetryExecutor executor) {
        super(backupUrls, callback, executor);
        this.tempFilePath = tempFilePath;
    }

    @Override
    final void configure(HttpURLConnection connection) {
        // super.configure installs the retry callback, so it has to stay in place.
        super.configure(connection);

        // 断点下载 能获取到正常的response code 206
        long tmpFileLength = new File(tempFilePath).length();
        // An absent or empty temp file has length 0, so no Range header is sent and the whole file
        // is requested. With 4096 bytes on disk, the header becomes "bytes=4096-".
        if (tmpFileLength > 0) {
            String rangeValue = String.format(java.util.Locale.US, "bytes=%d-", tmpFileLength);
            connection.addRequestProperty("RANGE", rangeValue);
        }
    }

    @Override
    public final String toString() {
        return super.toString() + " mTmpFilePath=" + tempFilePath;
    }
}
