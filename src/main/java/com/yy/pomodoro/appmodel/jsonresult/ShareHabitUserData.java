/*
 * Response payload with a ShareHabitUser list and one integer score.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import java.util.List;

public class ShareHabitUserData extends Data {
    public List<ShareHabitUser> user;

    public int score;
}
