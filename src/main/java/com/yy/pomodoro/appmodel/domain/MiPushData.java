/*
 * Push message body parsed by Jackson, which skips unknown JSON properties; it carries no
 * persistence annotations.
 */
package com.yy.pomodoro.appmodel.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MiPushData {
    public String title; //推送标题
    public String activity; //打开的页面
    public String payload; // 自定义的信息
}
