/*
 * Reads and writes CalendarAds rows through the dao and lock inherited from AbstractOrmDao, in the
 * table named by tableName. Each method here holds that lock for its whole body. Errors are logged
 * instead of thrown: queryByTime falls back to an empty list, queryById returns null, and saveAll
 * simply stops.
 */
package com.yy.pomodoro.appmodel.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.domain.CalendarAds;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public final class CalendarAdsDao extends AbstractOrmDao<CalendarAds, Integer> {

    public CalendarAdsDao(ConnectionSource connSource) {
        super(connSource);
    }

    @Override
    protected final String tableName() {
        return "calendar_ads_database";
    }

    @Override
    protected final Class entityClass() {
        return CalendarAds.class;
    }

    /**
     * Returns the ads whose time column equals month, highest weight first.
     */
    public final List<CalendarAds> queryByTime(String month) {
        synchronized (lock) {
            List<CalendarAds> adsList = null;
            try {
                QueryBuilder<CalendarAds, Integer> qb = dao.queryBuilder();
                Where<CalendarAds, Integer> where = qb.where();
                where.eq("time", month);
                // false gives descending order; for weights 5, 9 and 2 the ads come back as 9, 5,
                // 2.
                qb.orderBy("weight", false);
                qb.setWhere(where);
                adsList = qb.query();
            } catch (Exception e) {
                Logger.e(CalendarAds.class.getSimpleName(), "query calendarads list error:" + e);
                // When the query throws, callers get an empty list instead of null.
                adsList = new ArrayList<CalendarAds>();
            }

            return adsList;
        }
    }
    
    /**
     * Returns the first ad with this id, or null when none matches or the query fails.
     */
    public final CalendarAds queryById(int id) {
        synchronized (lock) {
            CalendarAds ads = null;
            try {
                QueryBuilder<CalendarAds, Integer> qb = dao.queryBuilder();
                Where<CalendarAds, Integer> where = qb.where();
                where.eq("id", id);
                qb.setWhere(where);
                ads = qb.queryForFirst();
            } catch (Exception e) {
                Logger.e(CalendarAds.class.getSimpleName(), "query calendarads list error:" + e);
            }

            return ads;
        }
    }

    /**
     * Each ad is inserted, or updates the row with the same id if one exists. An exception ends
     * the loop and is only logged.
     */
    @Override
    public final void saveAll(final Collection<CalendarAds> adsList) {
        synchronized (lock) {
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (CalendarAds item : adsList) {
                            dao.createOrUpdate(item);
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                Logger.e(CalendarAds.class.getSimpleName(), "save data list error:" + e);
            }
        }
    }
}
