/*
 * One user of a shared habit: uid, nick, conti and total, ignoring unknown JSON fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareHabitUser {
    public long uid;

    public String nick;

    public int conti;

    public int total;
}
