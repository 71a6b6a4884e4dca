/*
 * Runs on mainHandler after a profile request and reports to the listener: success with the
 * controller's cached token and user, or failure 16 when no profile was parsed. A null listener
 * hears nothing.
 */
package com.yy.android.sharesdk.sina;

import com.yy.android.sharesdk.c.AuthListener;

final class DeliverResultTask implements Runnable {

    final SinaShareController controller;
    final AuthListener listener;

    DeliverResultTask(SinaShareController controller, AuthListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            if (controller.userInfo == null) {
                listener.onFail(16);
                return;
            }
            listener.onCompleteSuc(controller.tokenInfo, controller.userInfo, null);
        }
    }
}
