/*
 * Response payload carrying a list of TaskRecord entries under records.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.yy.pomodoro.appmodel.domain.TaskRecord;

import java.util.List;

public class RecordData extends Data {
    public List<TaskRecord> records;
}
