/*
 * Persisted record that a reminder occurrence has been checked, pairing an event's milli key with
 * the reminder date string; ORMLite generates the row id on insert.
 */
package com.yy.pomodoro.appmodel.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已check的event
 */
@DatabaseTable
public class CheckedEvent {
    @DatabaseField(generatedId = true)
    public Integer id;

    @DatabaseField
    public String remindDate;

    @DatabaseField
    public long milli;

    public enum CheckState {CHECKED, UNCHECKED}

    public CheckedEvent() {
        ;
    }

    public CheckedEvent(long milli, String remindDate) {
        this.remindDate = remindDate;
        this.milli = milli;
    }

}
