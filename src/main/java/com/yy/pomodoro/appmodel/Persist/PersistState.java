package com.yy.pomodoro.appmodel.Persist;

/**
 * One row of a punch-card option list (a ring or a repeat choice): its label, its value and
 * whether it is the selected one.
 */
public class PersistState {
    public String label;
    public int count;
    public boolean enabled;
}
