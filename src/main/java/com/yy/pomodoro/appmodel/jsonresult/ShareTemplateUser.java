/*
 * Describes one participant of a shared template: nickname, id and check-in day counts. Unknown
 * JSON properties are ignored.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareTemplateUser {
    /**
     * 用户名称
     */
    public String nick;

    /**
     * 用户ID
     */
    public long uid;

    /**
     * 连续签到天数
     */
    public int conti;

    /**
     * 签到总天数
     */
    public int total;
}
