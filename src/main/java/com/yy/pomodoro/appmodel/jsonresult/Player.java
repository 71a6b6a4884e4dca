/*
 * One room participant read from JSON, with unknown fields ignored.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Player {
    public long uid;
    public String nick;
    public int plantType;
    public int status;

    public int enterCount;

    /**
     * Ordinals follow declaration order: PLANTING 0, GIVEN_UP 1, QUIT 2.
     */
    public static enum Status{
        PLANTING, GIVEN_UP, QUIT
    }
}
