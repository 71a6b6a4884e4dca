/*
 * User profile from the server with id, nickname, plants and score, ignoring unknown JSON keys.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
    public long uid;
    public String nick;
    public List<PlantInfo> plant;
    public float score;
}
