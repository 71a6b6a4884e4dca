/*
 * Response carrying a verification code on top of the inherited result code and description.
 */
package com.yy.android.independentlogin.model;

public final class CheckResult extends BaseResult{

    private String verifyCode;

    public final String getVerifyCode() {
        return verifyCode;
    }

    public final void setVerifyCode(final String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
