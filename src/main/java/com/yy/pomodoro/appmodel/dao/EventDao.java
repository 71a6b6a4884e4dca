/*
 * Keeps calendar events for each user in a table named calendar_ plus the user id, on a shared
 * ORMLite connection source. setUser opens that table and its DAO, switching only when the id
 * changes, and the other methods then act on that table. Rows carry a del flag and a needUpload
 * flag. queryAll hides deleted rows, queryNeedUpload lists pending ones, and markUploaded removes
 * deleted rows or clears the flag on the rest once they are sent. All work happens under one lock,
 * with SQL errors logged and swallowed.
 */
package com.yy.pomodoro.appmodel.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EventDao {
    private final ConnectionSource connectionSource;
    
    private Dao<EventInfo, Long> eventDao;
    /**
     * Stays -1 until the first successful switch, so the first setUser with any other id opens a
     * table.
     */
    private long currentUser = -1;
    private Object lock = new Object();
    
    public EventDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    public void setUser(long userId) {
        if (currentUser != userId) {
            switchUser(userId);
        }

    }

    /**
     * Unregisters the previous DAO, creates the user's table if it is missing and opens a DAO for
     * it. currentUser is updated last, so a failed switch leaves the id unchanged and setUser will
     * try again.
     */
    private void switchUser(long userId) {
        synchronized (lock) {
            try {
                Dao<EventInfo, Long> old = eventDao;
                synchronized (lock) {
                    if (null != old) {
                        DaoManager.unregisterDao(connectionSource, old);
                    }
                }
                DatabaseTableConfig<EventInfo> config = buildConfig(userId);
                TableUtils.createTableIfNotExists(connectionSource, config);
                eventDao = DaoManager.createDao(connectionSource, config);
                currentUser = userId;
            } catch (Exception e) {
                LogUtil.error(this, "calendar switch to user error:" + e);
            }
        }
    }

    private DatabaseTableConfig<EventInfo> buildConfig(long userId) {
        synchronized (lock) {
            return new DatabaseTableConfig<EventInfo>(EventInfo.class, "calendar_" + userId, null);
        }
    }

    public void save(EventInfo event) {
        synchronized (lock) {
            try {
                eventDao.create(event);
            } catch (Exception e) {
                LogUtil.error(this, "save checkIn error:" + e.toString());
            }
        }
    }

    public void saveAll(final List<EventInfo> events) {
        synchronized (lock) { // guard confliction
            try {
                eventDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {
                        for (EventInfo r : events) {
                            // Inserts only events whose id is not stored yet; existing rows are
                            // left as they are rather than overwritten.
                            eventDao.createIfNotExists(r);
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                LogUtil.error(this, "save checkIn list error:", e);
            }
        }
    }

    public void update(EventInfo event) {
        synchronized (lock) {
            try {
                // Writes the event over the stored row with the same id.
                eventDao.update(event);
            } catch (Exception e) {
                LogUtil.error(this, "save checkIn error:" + e.toString());
            }
        }
    }

    public List<EventInfo> queryAll() {
        synchronized (lock) {
            try {

                // Opens the signed-in user's table on demand when no DAO exists yet, so this query
                // also works before setUser has been called.
                if (eventDao == null) {
                    Log.e("alarm data base", AppModel.INSTANCE.getUserSession().getUid() + "");
                    this.switchUser(AppModel.INSTANCE.getUserSession().getUid());
                }

                QueryBuilder<EventInfo, Long> queryBuilder = eventDao.queryBuilder();
                // Excludes events marked as deleted and sorts the rest by time, earliest first. It
                // returns an empty list if the query fails.
                Where<EventInfo, Long> where = queryBuilder.where();
                where.eq("del", false);
                queryBuilder.setWhere(where);
                queryBuilder.orderBy("time", true);

                List<EventInfo> alarms = queryBuilder.query();
                if (alarms != null) {
                    return alarms;
                }

            } catch (Exception e) {
                LogUtil.error(this, "query check in error:", e);
            }

            return new ArrayList<EventInfo>();
        }
    }

    public List<EventInfo> queryNeedUpload() {
        synchronized (lock) {
            try {
                QueryBuilder<EventInfo, Long> queryBuilder = eventDao.queryBuilder();
                // Returns every pending row, deleted or not, with no size limit, so markUploaded
                // can settle deletions as well.
                Where<EventInfo, Long> where = queryBuilder.where();
                where.eq("needUpload", true);
                queryBuilder.setWhere(where);

                List<EventInfo> alarms = queryBuilder.query();
                if (alarms != null) {
                    return alarms;
                }

            } catch (Exception e) {
                LogUtil.error(this, "query check in error:", e);
            }

            return new ArrayList<EventInfo>();
        }
    }

    public void markUploaded(final List<EventInfo> events) {
        synchronized (lock) {
            try {
                eventDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {
                        for (EventInfo r : events) {
                            // Deleted events are removed for good once uploaded, while the rest
                            // stay and only lose the needUpload flag. For example, of three sent
                            // events with one marked del, one row is deleted and two are updated.
                            if (r.del) {
                                eventDao.delete(r);
                            } else {
                                r.markNeedUpload(false);
                                eventDao.update(r);
                            }
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                LogUtil.error(this, "mark as uploaded failed", e);
            }
        }
    }

    public EventInfo queryByMilli(long milli) {
        synchronized (lock) {
            try {
                QueryBuilder<EventInfo, Long> queryBuilder = eventDao.queryBuilder();
                Where<EventInfo, Long> where = queryBuilder.where();
                where.eq("milli", milli);
                queryBuilder.setWhere(where);

                // Returns the first event with that milli value, or null if none matches or the
                // query fails.
                return queryBuilder.queryForFirst();
            } catch (Exception e) {
                LogUtil.error(this, "mark as uploaded failed", e);
            }

            return null;
        }
    }

}
