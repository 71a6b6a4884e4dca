/*
 * Empty detail object handed to install failure callbacks.
 */
package com.yy.update.callback.result;

public final class InstallFailure {

    public InstallFailure() {
    }
}
