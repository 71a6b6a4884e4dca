/*
 * Enum singleton that finishes a third-party login. Given a URL, handleCode takes the code
 * parameter, stores it in the pending request parameters and hands them with the saved callback to
 * LoginManager.
 */
package com.yy.android.independentlogin;

import android.os.Bundle;
import android.text.TextUtils;

import com.yy.android.independentlogin.callback.SnsLoginCallback;
import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.ErrorMessages;
import com.yy.android.independentlogin.model.LoginRequestParams;
import com.yy.android.independentlogin.util.LoginUtils;

public enum SnsLogin {
    INSTANCE;

    public void handleCode(final String url) {
        if (!TextUtils.isEmpty(url)) {
            Bundle args = LoginUtils.parseUrl(url);
            String code = args.getString("code");
            // The code is masked as *** so the log shows only whether it was present.
            Logger.error("SNS", " code = %s", code == null ? "null" : "***");
            state.setCode(code);
            LoginManager.INSTANCE.loginThirdParty(state, callback);
        } else {
            // A null or empty URL reports -10125 with its message; with no callback set, the
            // failure is silent.
            if (callback != null) {
                callback.onFail(-10125, ErrorMessages.getErrorMessage(-10125));
            }
        }
    }

    private SnsLoginCallback callback;
    private LoginRequestParams state;
}
