/*
 * Stores check-in records in a separate table for each user, named from the user id, on a shared
 * ORMLite connection source. switchUser must run first to create the table and register its DAO;
 * save, queryUnuploaded and markUploaded then work on that user's table. Every operation runs
 * under one lock, and SQL errors are logged and swallowed instead of thrown.
 */
package com.yy.pomodoro.appmodel.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.jsonresult.CheckIn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CheckInDao {
    private final ConnectionSource connectionSource;
    
    private Dao<CheckIn, Long> dao;
    /**
     * Id of the user whose table dao points at; -1 means no table has been opened yet.
     */
    private long currentUser = -1;
    private Object lock = new Object();
    
    public CheckInDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Does nothing when the id matches the current user. Otherwise it unregisters the old DAO,
     * creates the user's table if absent and opens a new DAO. currentUser changes only after all
     * of that succeeds, so a failed switch is tried again on the next call.
     */
    public void switchUser(long userId) {
        if (currentUser != userId) {
            synchronized (lock) {
                try {
                    Dao<CheckIn, Long> old = dao;
    
                    synchronized (lock) {
                        if (null != old) {
                            DaoManager.unregisterDao(connectionSource, old);
                        }
                    }
                    DatabaseTableConfig<CheckIn> config = buildConfig(userId);
                    TableUtils.createTableIfNotExists(connectionSource, config);
                    dao = DaoManager.createDao(connectionSource, config);
                    currentUser = userId;
                } catch (Exception e) {
                    LogUtil.error(this, "check in switch to user error:" + e);
                }
            }
        }

    }

    private DatabaseTableConfig<CheckIn> buildConfig(long userId) {
        synchronized (lock) {
            // One table per user; for example, user 42 maps to checkIn_42.
            return new DatabaseTableConfig<CheckIn>(CheckIn.class, "checkIn_" + userId, null);
        }
    }

    public void save(CheckIn checkIn) {
        synchronized (lock) {
            try {
                // Needs a prior successful switchUser; any failure here, including a missing DAO,
                // is only logged.
                dao.create(checkIn);
            } catch (Exception e) {
                LogUtil.error(this, "save checkIn error:" + e.toString());
            }
        }
    }

    public List<CheckIn> queryUnuploaded() {
        synchronized (lock) {
            try {
                QueryBuilder<CheckIn, Long> queryBuilder = dao.queryBuilder();
                Where<CheckIn, Long> where = queryBuilder.where();
                where.eq("isUploaded", false);
                queryBuilder.setWhere(where);
                // Returns at most 10 pending rows per call, so callers upload in batches. It
                // returns an empty list when nothing matches or the query fails.
                queryBuilder.limit(10L);
                
                List<CheckIn> checkIns = queryBuilder.query();
                if (checkIns != null) {
                    return checkIns;
                }
                
            } catch (Exception e) {
                LogUtil.error(this, "query check in error:", e);
            }
            
            return new ArrayList<CheckIn>();
        }
    }

    public void markUploaded(final List<CheckIn> checkIns) {
        synchronized (lock) {
            try {
                // Runs all updates as one batch task; each record is flagged as uploaded in memory
                // before its row is written.
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {
                        for (CheckIn r : checkIns) {
                            r.markUploaded();
                            dao.update(r);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                LogUtil.error(this, "mark as uploaded failed", e);
            }
        }
    }
}
