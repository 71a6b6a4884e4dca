/*
 * Three integer icon attributes read from JSON, with unknown fields ignored.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon {

    public int fruit;

    public int family;

    public int level;
}
