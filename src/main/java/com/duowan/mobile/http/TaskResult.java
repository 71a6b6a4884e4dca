package com.duowan.mobile.http;

/**
 * Basic result of an HTTP transfer task
 */
public class TaskResult {
    public static enum ResultCode {
        Success, Fail_InvalidContent, Fail_Exception, Fail_Server, Fail_Unknown, No_Content
    }

    public int errorCode;

    public ResultCode status;

    /**
     * Detail message
     */
    public String message;

    public Object data;

    /**
     * Exception that occurred during transfer
     */
    public Exception exception;

    /**
     * A new result counts as failed (Fail_Unknown) until the task sets a status itself.
     */
    public TaskResult() {
        status = ResultCode.Fail_Unknown;
        errorCode = 0;
    }
}
