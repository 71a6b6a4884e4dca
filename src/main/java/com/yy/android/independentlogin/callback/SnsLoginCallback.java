/*
 * Adds onSnsLoginSuc; SnsLogin passes this callback type to LoginManager.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.SnsLoginResult;

public interface SnsLoginCallback extends BaseCallback {
    void onSnsLoginSuc(SnsLoginResult result);
}
