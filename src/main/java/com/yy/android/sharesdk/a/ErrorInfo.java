/*
 * A plain mutable holder pairing a numeric error code with its message.
 */
package com.yy.android.sharesdk.a;

/**
 * error info
 */
public final class ErrorInfo {

    public int errorCode;

    public String errorMessage;

}
