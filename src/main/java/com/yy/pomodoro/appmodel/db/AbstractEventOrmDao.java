package com.yy.pomodoro.appmodel.db;

import com.j256.ormlite.support.ConnectionSource;

/**
 * A DAO whose table belongs to one user: the table is named after the entity and the uid, so
 * CheckedEvent rows of uid 42 live in "checkedEvent_42". switchUser binds the user's table.
 */
public abstract class AbstractEventOrmDao<T, ID> extends AbstractOrmDao<T, ID> {

    /**
     * -1 means no user yet, so the first switchUser with any other uid binds a table.
     */
    private long currentUserId = -1;

    public AbstractEventOrmDao(ConnectionSource connSource) {
        super(connSource);
    }

    /**
     * Rebinds only when the uid changes; repeated calls for the same user do nothing.
     */
    public final void switchUser(long uid) {
        synchronized (lock) {
            if (currentUserId != uid) {
                currentUserId = uid;
                init();
            }
        }
    }

    @Override
    protected String tableName() {
        String name = entityClass().getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1) + "_" + currentUserId;
    }
}
