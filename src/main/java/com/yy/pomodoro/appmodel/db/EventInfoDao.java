/*
 * Keeps each user's events in a table named from the user id, and swaps to another table when the
 * user changes. initDao builds the per-user dao. switchUser calls it only for a new uid, and
 * getAllEvents also calls it when no dao exists yet, using the session's uid. Rows flagged del are
 * hidden from getAllEvents and getEventByPid but stay in the table until markUploaded handles
 * them. Rows flagged needUpload are listed by getPendingUpload, and markUploaded then clears the
 * flag or deletes the row. Every method holds one lock and logs errors instead of throwing them.
 */
package com.yy.pomodoro.appmodel.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.domain.EventInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EventInfoDao {
    /**
     * -1 means no table has been opened yet; a switch to the current value is skipped.
     */
    private long currentUserId = -1;
    private final ConnectionSource connectionSource;
    /**
     * Null until initDao first succeeds; until then, methods other than getAllEvents only log an
     * error.
     */
    private Dao<EventInfo, Long> dao;
    /**
     * Guards dao and currentUserId. Java locks are reentrant, so the nested blocks and
     * buildTableConfig, which take it again, do not block.
     */
    private Object lock = new Object();

    public EventInfoDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Calls with the uid already in use do nothing.
     */
    public final void switchUser(long uid) {
        if (currentUserId != uid) {
            initDao(uid);
        }
    }

    private void initDao(long uid) {
        synchronized (lock) {
            try {
                Dao<EventInfo, Long> oldDao = dao;
                synchronized (lock) {
                    if (oldDao != null) {
                        // Drops the previous user's dao from DaoManager's cache before the new
                        // table's dao is made.
                        DaoManager.unregisterDao(connectionSource, oldDao);
                    }
                }
                DatabaseTableConfig<EventInfo> userTbConfig = buildTableConfig(uid);
                // Creates the table the first time a user is seen; an existing table keeps its
                // rows.
                TableUtils.createTableIfNotExists(connectionSource, userTbConfig);
                dao = DaoManager.createDao(connectionSource, userTbConfig);
                // Updated only after the dao is built, so a failed switch keeps the old uid and a
                // later call with the new one tries again.
                currentUserId = uid;
            } catch (Exception e) {
                Logger.e(this, "calendar switch to user error:" + e);
            }
        }
    }

    private DatabaseTableConfig<EventInfo> buildTableConfig(long uid) {
        synchronized (lock) {
            // For example, uid 42 maps to table calendar_42; the null field list means the columns
            // come from the EventInfo class itself.
            return new DatabaseTableConfig<EventInfo>(EventInfo.class, "calendar_" + String.valueOf(uid), null);
        }
    }

    public final void saveEvent(EventInfo eventInfo) {
        synchronized (lock) {
            try {
                // A null dao or a failed insert is logged, and the event is not saved.
                dao.create(eventInfo);
            } catch (Exception e) {
                Logger.e(this, "save checkIn error:" + e.toString());
            }
        }
    }

    /**
     * All events are written in one batch; an exception ends the loop and is only logged.
     */
    public final void saveEvents(final List<EventInfo> events) {
        synchronized (lock) {
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (EventInfo eventInfo : events) {
                            // createIfNotExists leaves an event alone if its id is already in the
                            // table, so saving the same list twice neither duplicates nor
                            // overwrites rows.
                            dao.createIfNotExists(eventInfo);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Logger.e(this, "save checkIn list error:", e);
            }
        }
    }

    public final void updateEvent(EventInfo event) {
        synchronized (lock) {
            try {
                // update finds the row by id and rewrites all of its fields from the object.
                dao.update(event);
            } catch (Exception e) {
                Logger.e(this, "save checkIn error:" + e.toString());
            }
        }
    }

    public final List<EventInfo> getAllEvents() {
        synchronized (lock) {
            List<EventInfo> eventList = null;
            try {
                // Only this method recovers from a missing dao, by opening the table of the
                // session's current user.
                if (dao == null) {
                    Log.e("alarm data base", "" + AppModel.INSTANCE.getUserSession().getUid());
                    initDao(AppModel.INSTANCE.getUserSession().getUid());
                }
                QueryBuilder<EventInfo, Long> qb = dao.queryBuilder();
                Where<EventInfo, Long> where = qb.where();
                where.eq("del", false);
                qb.setWhere(where);
                qb.orderBy("time", true);
                eventList = qb.query();
                if (eventList == null) {
                    eventList = new ArrayList<EventInfo>();
                }
            } catch (Exception e) {
                Logger.e(this, "query check in error:", e);
                eventList = new ArrayList<EventInfo>();
            }
            return eventList;
        }
    }

    /**
     * Returns every row still flagged needUpload, including rows flagged del, with no cap on the
     * count.
     */
    public final List<EventInfo> getPendingUpload() {
        synchronized (lock) {
            List<EventInfo> eventList = null;
            try {
                QueryBuilder<EventInfo, Long> qb = dao.queryBuilder();
                Where<EventInfo, Long> where = qb.where();
                where.eq("needUpload", true);
                qb.setWhere(where);
                eventList = qb.query();
                if (eventList == null) {
                    eventList = new ArrayList<EventInfo>();
                }
            } catch (Exception e) {
                Logger.e(this, "query check in error:", e);
                eventList = new ArrayList<EventInfo>();
            }
            return eventList;
        }
    }

    /**
     * Handles every event in one batch; an exception ends the loop and is only logged.
     */
    public final void markUploaded(final List<EventInfo> events) {
        synchronized (lock) {
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (EventInfo eventInfo : events) {
                            // A row flagged del is deleted outright here, while any other row
                            // stays with needUpload cleared.
                            if (eventInfo.del == true) {
                                dao.delete(eventInfo);
                            }
                            else {
                                eventInfo.markNeedUpload(false);
                                dao.update(eventInfo);
                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Logger.e(this, "mark as uploaded failed", e);
            }
        }
    }

    /**
     * Returns the first row with this milli, whether or not it is flagged del, or null when none
     * matches or the query fails.
     */
    public final EventInfo getEventByMilli(long milli) {
        synchronized (lock) {
            EventInfo eventInfo = null;
            try {
                QueryBuilder<EventInfo, Long> qb = dao.queryBuilder();
                Where<EventInfo, Long> where = qb.where();
                where.eq("milli", milli);
                qb.setWhere(where);
                eventInfo = qb.queryForFirst();
            } catch (Exception e) {
                Logger.e(this, "get event by id error:", e);
            }

            return eventInfo;
        }
    }

    /**
     * Unlike getEventByMilli, this ignores rows flagged del; null also comes back when the query
     * fails.
     */
    public final EventInfo getEventByPid(long pid) {
        synchronized (lock) {
            try {
                QueryBuilder<EventInfo, Long> qb = dao.queryBuilder();
                Where<EventInfo, Long> where = qb.where();
                where.eq("pid", pid);
                where.and();
                where.eq("del", false);
                qb.setWhere(where);
                return qb.queryForFirst();
            } catch (Exception e) {
                Logger.e(this, "find event by id error:" + e);
                return null;
            }
        }
    }
}
