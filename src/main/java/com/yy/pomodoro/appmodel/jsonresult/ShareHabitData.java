/*
 * Response payload carrying one integer sid.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class ShareHabitData extends Data{
    public int sid;
}
