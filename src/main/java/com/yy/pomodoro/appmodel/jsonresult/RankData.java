/*
 * Response payload with a Rank list plus separate score and userRank values.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class RankData extends Data{
    public List<Rank> rank;

    public int score;

    public int userRank;
}
