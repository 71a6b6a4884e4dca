/*
 * Persisted record of one check-in, stored in an ORMLite table and readable from JSON with unknown
 * fields ignored. It is built either from a UserHabit or from a UserTemplate; both constructors
 * copy the identifying counters, set success and fail as 1/0 opposites, and make checked follow
 * the outcome. The upload flag starts false and only markUploaded sets it, while setCheckState can
 * later override checked.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yy.pomodoro.appmodel.AppModel;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
@DatabaseTable
public class CheckIn implements Serializable {
    /**
     * lastUpdate is the table's id column, so two check-ins with the same lastUpdate map to one
     * row.
     */
    @DatabaseField(id = true, index = true)
    public long lastUpdate;

    @DatabaseField
    public long milli;

    @DatabaseField
    public long tid;

    @DatabaseField
    public long sid;

    @DatabaseField
    public long conti;

    @DatabaseField
    public int total;

    @DatabaseField
    public float score;

    @DatabaseField
    public int success;

    @DatabaseField
    public int fail;

    // 默认false：未上传
    @DatabaseField(indexName = "upload")
    private boolean isUploaded = false;

    /**
     * Starts true only for the no-argument constructor used when loading; both other constructors
     * set it from isSuccess.
     */
    @DatabaseField(indexName = "checked")
    private boolean checked = true;

    public CheckIn() {
    }

    /**
     * Copies the habit's values, including its lastUpdate as this row's key.
     */
    public CheckIn(UserHabit habit, boolean isSuccess) {

        milli = habit.milli;
        tid = habit.tid;
        sid = habit.sid;
        conti = habit.conti;
        total = habit.total;
        // Score is conti + 9 only for a success while the habit manager reports at most 30 habits,
        // otherwise 0; conti 3 gives 12, and conti 45 gives 54, which the next check cuts to 50.
        score = isSuccess && AppModel.INSTANCE.getHabitManager().getHabitCount() <= 30? 10 + conti - 1 : 0;
        if (score > 50) {
            score = 50;
        }
        success = isSuccess ? 1 : 0;
        fail = isSuccess ? 0 : 1;
        lastUpdate = habit.lastUpdate;
        checked = isSuccess;
    }

    /**
     * A punch-card check-in: the slot's score is the template's next punch score.
     */
    public CheckIn(UserTemplate template, boolean isSuccess) {
        // The current time serves as both row key and milli, so each template check-in gets a new
        // row unless two fall in the same millisecond.
        lastUpdate = System.currentTimeMillis();
        milli = lastUpdate;
        tid = template.tid;
        sid = template.sid;
        conti = template.conti;
        total = (int) template.total;
        score = isSuccess ? template.nextPunchScore() : 0;
        success = isSuccess ? 1 : 0;
        fail = isSuccess ? 0 : 1;
        checked = isSuccess;
    }

    public void markUploaded() {
        isUploaded = true;
    }

    public void setCheckState(boolean isSuccess) {
        this.checked = isSuccess;
    }

    public boolean checked() {
        return checked;
    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder();
        buffer.append("[CheckIn");
        buffer.append(", tid: ").append(tid);
        buffer.append(", sid: ").append(sid);
        buffer.append(", success: ").append(success);
        buffer.append(", fail: ").append(fail);
        buffer.append(", score: ").append(score);
        buffer.append(", conti: ").append(conti);
        buffer.append(", total: ").append(total);
        return buffer.toString();
    }
}
