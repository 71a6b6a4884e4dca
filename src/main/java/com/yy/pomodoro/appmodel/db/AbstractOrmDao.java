package com.yy.pomodoro.appmodel.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.LogUtil;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Base of the DAOs that keep one entity in one table. Subclasses name the table and the entity;
 * init() creates the table if it is missing and binds dao to it. Every DAO access holds lock,
 * and failures are logged rather than thrown.
 */
public abstract class AbstractOrmDao<T, ID> {

    protected final ConnectionSource connectionSource;

    protected final Object lock = new Object();

    /**
     * Null until init() has run.
     */
    protected Dao<T, ID> dao;

    public AbstractOrmDao(ConnectionSource connSource) {
        this.connectionSource = connSource;
    }

    protected abstract String tableName();

    protected abstract Class entityClass();

    /**
     * Unregisters the previous dao, creates the table if it is missing and binds a new dao.
     */
    public void init() {
        synchronized (lock) {
            try {
                if (dao != null) {
                    DaoManager.unregisterDao(connectionSource, dao);
                }
                DatabaseTableConfig<T> config = new DatabaseTableConfig<T>(entityClass(), tableName(), null);
                TableUtils.createTableIfNotExists(connectionSource, config);
                dao = DaoManager.createDao(connectionSource, config);
            } catch (Exception e) {
                LogUtil.error(this, "init table %s error: %s", tableName(), e);
            }
        }
    }

    public void save(T item) {
        synchronized (lock) {
            try {
                dao.createOrUpdate(item);
            } catch (Exception e) {
                LogUtil.error(this, "save %s error: %s", tableName(), e);
            }
        }
    }

    public void saveAll(final Collection<T> items) {
        synchronized (lock) {
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T item : items) {
                            dao.createOrUpdate(item);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                LogUtil.error(this, "save all %s error: %s", tableName(), e);
            }
        }
    }
}
