/*
 * Keeps each user's check-in records in a table of its own, named from the user id, and moves to
 * another table when the user changes. dao stays null until switchUser first succeeds, so before
 * that the other methods only log an error. Saving, listing up to ten rows not yet uploaded, and
 * marking rows uploaded all go through the per-user dao under one lock. Errors are logged, and the
 * list query falls back to an empty list.
 */
package com.yy.pomodoro.appmodel.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.jsonresult.CheckIn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 打卡数据库
 */
public final class CheckInDao {

    /**
     * Dao for the current user's table; it is replaced on each successful switch.
     */
    private Dao<CheckIn, Long> dao;
    private final ConnectionSource connectionSource;
    /**
     * -1 means no table has been opened yet, so a first switch to uid -1 is skipped as a repeat.
     */
    private long currentUserId = -1;
    private Object lock = new Object();
    
    public CheckInDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }
    
    /**
     * 切用户
     */
    public final void switchUser(long uid) {
        // A repeated switch to the current user does nothing.
        if (currentUserId != uid) {
            synchronized (lock) {
                try {
                    Dao<CheckIn, Long> oldDao = dao;
                    // Java locks are reentrant, so taking lock again here, and in
                    // buildTableConfig, does not block.
                    synchronized (lock) {
                        if (oldDao != null) {
                            // Drops the previous user's dao from DaoManager's cache before the new
                            // user's dao is made.
                            DaoManager.unregisterDao(connectionSource, oldDao);
                        }
                    }
                    DatabaseTableConfig<CheckIn> userTbConfig = buildTableConfig(uid);
                    // Creates the user's table on first use; an existing table keeps its rows.
                    TableUtils.createTableIfNotExists(connectionSource, userTbConfig);
                    dao = DaoManager.createDao(connectionSource, userTbConfig);

                    // Set only after the dao is built, so a failed switch keeps the old id and a
                    // later call with the same uid tries again.
                    currentUserId = uid;
                } catch (Exception e) {
                    Logger.e(this, "check in switch to user error:" + e);
                }
            }
        }
    }

    private DatabaseTableConfig<CheckIn> buildTableConfig(long uid) {
        synchronized (lock) {
            // For example, uid 42 gives table checkIn_42; the null field list means the columns
            // come from the CheckIn class itself.
            return new DatabaseTableConfig<CheckIn>(CheckIn.class, "checkIn_" + String.valueOf(uid), null);
        }
    }

    public final void saveCheckIn(CheckIn checkIn) {
        synchronized (lock) {
            try {
                dao.create(checkIn);
            } catch (Exception e) {
                Logger.e(this, "save checkIn error:" + e.toString());
            }
        }
    }

    /**
     * 获取未上传的checkin，最多10条
     */
    public final List<CheckIn> getNotUploaded() {
        synchronized (lock) {
            List<CheckIn> checkInList = null;
            try {
                QueryBuilder<CheckIn, Long> qb = dao.queryBuilder();
                Where<CheckIn, Long> where = qb.where();
                where.eq("isUploaded", false);
                qb.setWhere(where);
                // Caps the result at ten rows, so a larger backlog needs several rounds of this
                // query followed by markUploaded.
                qb.limit(10L);
                checkInList = qb.query();
                if (checkInList == null) {
                    checkInList = new ArrayList<CheckIn>();
                }
            } catch (Exception e) {
                Logger.e(this, "query check in error:", e);
                checkInList = new ArrayList<CheckIn>();
            }
            return checkInList;
        }
    }

    public final void markUploaded(final List<CheckIn> checkIns) {
        synchronized (lock) {
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (CheckIn checkIn : checkIns) {
                            // The flag is set on the object first so that update writes it to the
                            // row, along with the object's other fields.
                            checkIn.markUploaded();
                            dao.update(checkIn);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Logger.e(this, "mark as uploaded failed", e);
            }
        }
    }
}
