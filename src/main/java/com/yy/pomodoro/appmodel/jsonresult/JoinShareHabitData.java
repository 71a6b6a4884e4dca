/*
 * Response payload pairing a UserHabit with a numeric uid.
 */
package com.yy.pomodoro.appmodel.jsonresult;

public class JoinShareHabitData extends Data {
    public UserHabit habit;
    public long uid;
}
