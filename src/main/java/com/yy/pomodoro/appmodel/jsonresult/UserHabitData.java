/*
 * Server payload carrying a user id and that user's habit list, ignoring unknown keys.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserHabitData extends Data {
    public long uid;

    public List<UserHabit> habit;
}
