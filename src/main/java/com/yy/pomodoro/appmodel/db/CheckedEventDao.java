/*
 * Looks up and deletes CheckedEvent rows that match on both their milli value and their remindDate
 * string, using the dao inherited from AbstractEventOrmDao. Neither method here takes a lock.
 */
package com.yy.pomodoro.appmodel.db;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.domain.CheckedEvent;

public final class CheckedEventDao extends AbstractEventOrmDao<CheckedEvent, Integer>{

    public CheckedEventDao(ConnectionSource connSource) {
        super(connSource);
    }

    @Override
    protected final Class entityClass() {
        return CheckedEvent.class;
    }
    
    /**
     * Returns the first row that matches both milli and queryDate, or null when none matches or
     * the query fails.
     */
    public final CheckedEvent getEvent(long milli, String queryDate) {
        CheckedEvent existEvent = null;
        try {
            QueryBuilder<CheckedEvent, Integer> qb = dao.queryBuilder();
            Where<CheckedEvent, Integer> where = qb.where();
            where.eq("milli",milli);
            where.and();
            where.eq("remindDate", queryDate);
            qb.setWhere(where);
            existEvent = qb.queryForFirst();
        } catch (Exception e) {
            Logger.e(CheckedEvent.class.getSimpleName(), "query checked event error:", e);
        }

        return existEvent;
    }
    
    /**
     * Any exception is caught and ignored, so the caller gets no sign that the delete failed.
     */
    public final void deleteEvent(long milli, String queryDate) {
        try {
            DeleteBuilder<CheckedEvent, Integer> db = dao.deleteBuilder();
            Where<CheckedEvent, Integer> where = db.where();
            where.eq("milli",milli);
            where.and();
            where.eq("remindDate", queryDate);
            db.setWhere(where);
            // Removes every row that matches both values, not just the first one.
            db.delete();
        } catch (Exception e) {
            
        }
    }
    
}
