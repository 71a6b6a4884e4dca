/*
 * Stores TaskRecord rows through ORMLite in one table per user, named task_ plus the uid, and
 * answers range, upload and success-sum queries against the current user's table. switchUser has
 * to run before the other calls, since dao stays null until a table is opened. Opening a real
 * user's table straight after the anonymous uid 0 copies the anonymous rows into it. Each
 * operation catches and logs its exceptions, falling back to an empty list or zero instead of
 * throwing.
 */
package com.yy.pomodoro.appmodel.store;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.domain.TaskRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskRecordDao {

    private final ConnectionSource connectionSource;

    /**
     * -1 means no table is open yet; it is not the anonymous 0, so the first switch never moves
     * anonymous data.
     */
    private long currentUid = -1;

    /**
     * Bound to the table of currentUid and replaced on each successful user switch.
     */
    private Dao<TaskRecord, Long> dao;

    public TaskRecordDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    public final void switchUser(long uid) {
        // The same uid skips reopening, so repeated calls neither recreate the dao nor repeat the
        // anonymous-data move.
        if (currentUid != uid) {
            openUserTable(uid);
        }
    }

    private boolean openUserTable(final long uid) {
        try {
            Logger.debug(this, "switch to user, uid: %d", uid);

            // The previous user's dao is removed from DaoManager before a dao is created for the
            // new table.
            if (dao != null)
                DaoManager.unregisterDao(connectionSource, dao);

            DatabaseTableConfig<TaskRecord> config = new DatabaseTableConfig<TaskRecord>(
                    TaskRecord.class,
                    tableName(uid),
                    null);

            // The table must exist before the dao is created and before any query or the
            // anonymous-data copy touches it.
            TableUtils.createTableIfNotExists(connectionSource, config);
            dao = DaoManager.createDao(connectionSource,
                    config);

            // Only a step from uid 0 to a real uid moves data: switching 0 to 42 copies task_0
            // into task_42, while 42 to 7 copies nothing. The copy runs on the new dao, before
            // currentUid changes.
            if (isAnonymousUid(currentUid) && !isAnonymousUid(uid)) {
                moveAnonymousData(uid);
            }

            // Updated only after everything above succeeds, so a failed switch leaves currentUid
            // as it was and the same uid is tried again on the next switchUser.
            currentUid = uid;
        } catch (Exception e) {
            Logger.error(this, "create record dao failed", e);
            return false;
        }
        return true;
    }

    private boolean moveAnonymousData(long uid) {
        try {
            // Copies whole rows by column position, which works because both tables are built from
            // the same TaskRecord config.
            final int affectedRows = dao.executeRaw(
                    String.format("insert into %s select * from %s",
                            tableName(uid),
                            tableName(0)));
            Logger.debug(this,
                    "move anonymous data to user, uid: %d, affectedRows: %d",
                    uid, affectedRows);
            // task_0 is dropped only when rows were copied; an empty anonymous table stays in
            // place.
            if (affectedRows > 0) {
                final int droppedRows = dao.executeRaw(String.format("drop table %s",
                        tableName(0)));
                Logger.debug(this, "drop anonymous table, affectedRows: %d", droppedRows);
            }

        } catch (Exception e) {
            Logger.error(this, "move anonymous data to user failed", e);
            return false;
        }
        return true;
    }

    private static boolean isAnonymousUid(long uid) {
        return uid == 0;
    }

    public final void saveRecord(TaskRecord record) {
        try {
            dao.create(record);
        } catch (Exception e) {
            Logger.error(this, "save record error", e);
        }
    }

    /**
     * SQL between includes both ends, so records stamped exactly at start or end are returned.
     */
    public final List<TaskRecord> getRecordsBetween(long start, long end) {
        try {
            QueryBuilder<TaskRecord, Long> builder = dao.queryBuilder();
            Where<TaskRecord, Long> where = builder.where();
            where.between("time", start, end);
            builder.setWhere(where);

            return builder.query();

        } catch (Exception e) {
            Logger.error(this, "get records error", e);
        }

        return new ArrayList<TaskRecord>();
    }

    private static String tableName(long uid) {
        return "task_" + String.valueOf(uid);
    }

    public final int countSuccessBetween(long start, long end) {
        int successCount = 0;
        try {
            // Sums the success column over the inclusive time range; the long result is cast to
            // int.
            successCount = (int) dao.queryRawValue(String.format(
                    "select sum(success) from %s where time between %d and %d",
                    tableName(currentUid),
                    start,
                    end));
        } catch (Exception e) {
            Logger.error(this, "count success failed", e);
        }
        return successCount;
    }

    public final int countUnuploadedSuccessByPlant(int plantType) {
        int successCount = 0;
        try {
            // Only rows not yet uploaded (isUploaded = 0) of the given plantType are summed.
            successCount = (int) dao.queryRawValue(String.format(
                    "select sum(success) from %s where plantType = %d and isUploaded = 0",
                    tableName(currentUid),
                    plantType));
        } catch (Exception e) {
            Logger.error(this, "count success failed", e);
        }
        return successCount;

    }

    public final int countTotalSuccess() {
        int successCount = 0;
        try {
            successCount = (int) dao.queryRawValue(String.format(
                    "select sum(success) from %s",
                    tableName(currentUid)));
        } catch (Exception e) {
            Logger.error(this, "count total success failed", e);
        }
        return successCount;
    }

    public final void saveRecords(final List<TaskRecord> records) {
        try {
            // All inserts run as one ORMLite batch; createIfNotExists skips records whose id
            // already exists, so saving the same list twice adds no duplicates.
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    for (TaskRecord r : records) {
                        dao.createIfNotExists(r);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.error(this, "save records failed", e);
        }
    }

    public final List<TaskRecord> getRecordsToUpload() {

        try {
            QueryBuilder<TaskRecord, Long> builder = dao.queryBuilder();
            Where<TaskRecord, Long> where = builder.where();
            where.eq("isUploaded", false);
            builder.setWhere(where);

            return builder.query();

        } catch (Exception e) {
            Logger.error(this, "get records to upload failed", e);
        }

        return new ArrayList<TaskRecord>();
    }

    public final void markRecordsUploaded(final List<TaskRecord> records) {

        try {
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    // Each record is flagged in memory first, then written back by id with update,
                    // inside one batch.
                    for (TaskRecord r : records) {
                        r.markAsUploaded();
                        dao.update(r);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            Logger.error(this, "mark as uploaded failed", e);
        }
    }

    public final long getFirstRecordTime() {
        long time = 0;
        try {
            // Earliest time in the current user's table, or 0 when the query fails.
            time = dao.queryRawValue(String.format(
                    "select min(time) from %s",
                    tableName(currentUid)));
        } catch (Exception e) {
            Logger.error(this, "get first record time failed", e);
        }

        return time;
    }
}
