/*
 * Common response fields: a result code and its description, both kept as strings. Subclasses add
 * their own payload and cannot override these final accessors.
 */
package com.yy.android.independentlogin.model;

/**
 * response
 *
 */
public class BaseResult {
    private String resultCode;
    private String resultDesc;

    public final String getResultDesc() {
        return resultDesc;
    }

    public final void setResultDesc(final String desc) {
        resultDesc = desc;
    }

    public final String getResultCode() {
        return resultCode;
    }

    public final void setResultCode(final String code) {
        this.resultCode = code;
    }


}
