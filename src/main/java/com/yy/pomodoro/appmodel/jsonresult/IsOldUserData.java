/*
 * Response payload carrying the single boolean field old.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class IsOldUserData extends Data {
    public boolean old;
}
