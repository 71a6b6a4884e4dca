/*
 * Reports a failed install with one of the status codes below and a detail object.
 */
package com.yy.update.callback;

import com.yy.update.callback.result.InstallFailure;

public interface InstallListener {

    int INSTALL_APK_VERIFY_FAILED = 1;
    int INSTALL_EXCEPTION_FAILED = 2;

    void onInstallFailed(int status, InstallFailure detail);
}
