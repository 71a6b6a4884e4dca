/*
 * Caches Huangli records in one table, huangli_database, which is not split by user, on a shared
 * ORMLite connection source. initTable must run before any other method to register the DAO; the
 * other methods store records or read them back by their numeric date. Every operation runs under
 * one lock, and failures are logged rather than thrown.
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
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public final class HuangliDao {
    private final ConnectionSource connectionSource;
    
    private Dao<Huangli, Long> dao;
    private Object lock = new Object();
    
    public HuangliDao(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Unregisters any previous DAO, creates the table if it is absent and opens a fresh DAO.
     * Calling it again only rebuilds the DAO on the same table.
     */
    public void initTable() {
        synchronized (lock) {
            try {
                Dao<Huangli, Long> old = dao;
                synchronized (lock) {
                    if (null != old) {
                        DaoManager.unregisterDao(connectionSource, old);
                    }
                }
                DatabaseTableConfig<Huangli> config = buildConfig();
                TableUtils.createTableIfNotExists(connectionSource, config);
                dao = DaoManager.createDao(connectionSource, config);
            } catch (Exception e) {
                LogUtil.error(this, "calendar switch to user error:" + e);
            }
        }
    }

    private DatabaseTableConfig<Huangli> buildConfig() {
        synchronized (lock) {
            return new DatabaseTableConfig<Huangli>(Huangli.class, "huangli_database", null);
        }
    }

    public void saveAll(final List<Huangli> huangliList) {
        synchronized (lock) { // guard confliction
            try {
                dao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {
                        for (final Huangli huangli : huangliList) {
                            // Skips records whose id is already stored, so saving an overlapping
                            // batch leaves the existing rows untouched.
                            dao.createIfNotExists(huangli);
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                LogUtil.error(this, "save records failed", e);
            }
        }
    }

    public void save(Huangli huangli) {
        synchronized (lock) {
            try {
                // Inserts without checking for an existing row, unlike saveAll.
                dao.create(huangli);
            } catch (Exception e) {
                LogUtil.error(this, "save huangli error:" + e.toString());
            }
        }
    }

    /**
     * The rows whose date (yyyyMMdd) lies between begin and end, both included; null when none
     * is stored or the query fails.
     */
    public List<Huangli> getRange(long begin, long end) {
        synchronized (lock) {
            try {
                List<Huangli> list = dao.queryBuilder().where().between("date", begin, end).query();
                return list == null || list.isEmpty() ? null : list;
            } catch (Exception e) {
                LogUtil.error(this, "query huangli range error:", e);
            }
            return null;
        }
    }

    public Huangli queryByDate(CalendarDate day) {
        // Turns the day's date string into the long stored in the date column. This parse sits
        // outside the try, so a non-numeric string throws NumberFormatException to the caller
        // instead of being logged.
        long date = Long.parseLong(day.toDateString());
        synchronized (lock) {
            try {
                QueryBuilder<Huangli, Long> queryBuilder = dao.queryBuilder();
                Where<Huangli, Long> where = queryBuilder.where();
                where.eq("date", date);
                queryBuilder.setWhere(where);
                
                // Returns the first row for that date, or null when none exists or the query
                // fails.
                return queryBuilder.queryForFirst();
                
            } catch (Exception e) {
                LogUtil.error(this, "query huangli error:", e);
            }
            
            return null;
        }
    }
}
