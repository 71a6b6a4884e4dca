package com.duowan.mobile.db.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.duowan.mobile.net.SdkConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One database file of the SDK's context, opened for writing, with its own worker thread for
 * posted operations. Version 8: the account upgrades read tables of versions below 6 and of 6
 * and 7.
 */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {
    private static final int VERSION = 8;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private SQLiteDatabase database;

    public DatabaseHelperBase(String dbName) {
        super(SdkConfig.getInstance().getContext(), dbName, null, VERSION);
    }

    public synchronized void open() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    /**
     * The open database, opening it first if needed.
     */
    public synchronized SQLiteDatabase getDatabase() {
        open();
        return database;
    }

    /**
     * Entity tables are created with IF NOT EXISTS, so by default an upgrade changes nothing;
     * helpers that move data override this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs r on this database's worker thread.
     */
    public void post(Runnable r) {
        worker.execute(r);
    }
}
