/*
 * Response payload carrying the single boolean field blw.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class PineappleStatusData extends Data {
    public boolean blw;
}
