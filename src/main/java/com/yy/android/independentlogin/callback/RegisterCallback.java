/*
 * Adds onRegisterSuc, which delivers a RegisterResult with its account and password fields.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.RegisterResult;

public interface RegisterCallback extends BaseCallback {
    void onRegisterSuc(RegisterResult result);
}
