package com.yy.pomodoro.appmodel.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.appmodel.db.AbstractOrmDao;
import com.yy.pomodoro.appmodel.domain.Constellation;

/**
 * The constellation fortunes fetched from the server, one row per sign and day (date yyyy-MM-dd),
 * in one table shared by all users.
 */
public final class ConstellationDao extends AbstractOrmDao<Constellation, Integer> {

    public ConstellationDao(ConnectionSource connectionSource) {
        super(connectionSource);
    }

    @Override
    protected String tableName() {
        return "constellation_database";
    }

    @Override
    protected Class entityClass() {
        return Constellation.class;
    }

    /**
     * Returns null when nothing is stored for that day and sign, or the query fails.
     */
    public Constellation get(String date, String name) {
        synchronized (lock) {
            try {
                QueryBuilder<Constellation, Integer> qb = dao.queryBuilder();
                qb.where().eq("date", date).and().eq("name", name);
                return qb.queryForFirst();
            } catch (Exception e) {
                Logger.e(this, "query constellation error:" + e);
                return null;
            }
        }
    }
}
