/*
 * Empty detail type passed with apk download status callbacks.
 */
package com.yy.update.callback.result;

public final class ApkDownloadStatus {
}
