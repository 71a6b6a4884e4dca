/*
 * One ranking row: integer uid, score, Icon and nickname, ignoring unknown JSON fields.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rank {
    public int uid;

    public int score;

    public Icon icon;

    public String nick;
}
