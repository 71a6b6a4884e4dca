/*
 * Adds onCheckSuc, which delivers a CheckResult carrying a verification code.
 */
package com.yy.android.independentlogin.callback;

import com.yy.android.independentlogin.model.CheckResult;

public interface CheckCallback extends BaseCallback {
    void onCheckSuc(CheckResult result);
}
