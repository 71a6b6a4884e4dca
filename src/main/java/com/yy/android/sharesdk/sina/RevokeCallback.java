/*
 * Receives the reply to a token revoke request, logs it and passes any String reply to
 * SinaShareController.parseRevokeResult. Non-String or null results are ignored, and no listener
 * is told the outcome.
 */
package com.yy.android.sharesdk.sina;

import com.yy.android.sharesdk.c.Callback;
import com.yy.android.sharesdk.log.SdkLog;

final class RevokeCallback implements Callback {

    final SinaShareController controller;

    RevokeCallback(SinaShareController controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(Object obj) {
        if (obj != null && obj instanceof String) {
            String response = (String) obj;
            SdkLog.info(" response = %s", response);
            if (response != null) {
                SinaShareController.parseRevokeResult(response);
            }
        }
    }
}
