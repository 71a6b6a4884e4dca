/*
 * Response payload carrying the single boolean field censor.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class IsSensitiveWordData extends Data {
    public boolean censor;
}
