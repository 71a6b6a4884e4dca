/*
 * Habit fields copied from a UserHabit into a JSON-ready shape, with unknown fields ignored on
 * reading.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportHabit {

    public long milli;

    public long tid;

    public String name;

    public String alias;

    public String time;

    public List<Integer> week = new ArrayList<Integer>();

    public int rid;

    public boolean del;

    public String color = "ffffff";

    public int remind = 1;

    public int vibrate = 1;

    /**
     * Copies every field from the habit, so the initializers above are always overwritten; week
     * goes into this object's own list, so later changes to habit.week do not show here.
     */
    public ReportHabit(UserHabit habit) {
        milli = habit.milli;
        tid = habit.tid;
        name = habit.name;
        alias = habit.alias;
        time = habit.time;
        week.addAll(habit.week);
        rid = habit.rid;
        del = habit.del;
        color = habit.color;
        remind = habit.remind;
        vibrate = habit.vibrate;
    }
}
