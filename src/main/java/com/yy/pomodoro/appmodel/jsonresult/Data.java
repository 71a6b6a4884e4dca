/*
 * Holds the status code and message that Jackson fills from a server reply, ignoring unknown JSON
 * fields so subclasses with more fields still parse.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of every reply's data: the server's status code and message. Code 1 means success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    public static final int CODE_SUCCESS = 1;

    /**
     * Stays 0 when a reply carries no code, so isSuccess is then false.
     */
    private int code;

    private String message;

    public Data() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "Data{code=" + code + ", message=" + message + '}';
    }
}
