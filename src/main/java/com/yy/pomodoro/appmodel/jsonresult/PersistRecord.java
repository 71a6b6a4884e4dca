/*
 * Stores the outcome of one task attempt. The same class is both an ORMLite table row and a JSON
 * object, and a local flag tracks whether the record has been uploaded.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yy.pomodoro.appmodel.AppModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unknown JSON properties are skipped on deserialization instead of causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class PersistRecord implements Serializable {

    /**
     * Generated by the database and separate from the uid, tid and time identity.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * uid, tid and time form one unique combination, so the table keeps at most one row per user,
     * task and timestamp.
     */
    @DatabaseField(uniqueCombo = true)
    public long uid;

    /**
     * 任务ID
     */
    @DatabaseField(uniqueCombo = true)
    public int tid;

    /**
     * 毫秒
     */
    @DatabaseField(uniqueCombo = true)
    public long time;
    /**
     * 0=失败,1=成功
     */
    @DatabaseField
    public int status;

    /**
     * Indexed under the name "upload" so rows can be looked up by upload state; new records start
     * as not uploaded.
     */
    @DatabaseField(indexName = "upload")
    private boolean isUploaded = false;

    public PersistRecord() {
    }

    /**
     * uid is read from the current user session, so a session must exist before this constructor
     * is called.
     */
    public PersistRecord(long time, int tid, int status) {
        this.uid = AppModel.INSTANCE.getUserSession().getUid();
        this.tid = tid;
        this.time = time;
        this.status = status;
    }

    /**
     * 执行了上传
     */
    public void markUploaded() {
        isUploaded = true;
    }

    @Override
    public String toString() {
        // A new formatter is built on each call, and it shows the time in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // 将毫秒转成时间显示
        return "strtime:" + sdf.format(new Date(time)) + "     uid:" + uid + "     tid," + tid +
                "      status" + status + "     time" + time;
    }
}
