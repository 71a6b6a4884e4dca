/*
 * Owns the SQLite database for remembered accounts: one table with an autoincrement id and the
 * five TEXT columns named in COLUMN_NAMES. The table is created on the first open, and all reads
 * and writes go through one lazily opened writable handle. AccountDbManager chooses between
 * insertAccount and updateAccount by calling queryAccount first. It reads result columns by the
 * same literal names, so renaming a column must be done in both places.
 */
package com.yy.android.independentlogin.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class AccountDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "IndependentLogin";

    private SQLiteDatabase db = null;

    /**
     * Index order matters: index 0 is the account name used in the query and update WHERE clauses,
     * and onCreate, insertAccount and updateAccount all address columns by these positions.
     */
    private static final String[] COLUMN_NAMES = new String[]{"accountName", "accountPwd", "uid", "lastLoginTime", "portrait"};

    public AccountDbHelper(final Context context) {
        // Schema version 1. onUpgrade only logs, so raising this number without adding migration
        // code leaves the existing table as it is.
        super(context, DB_NAME, null, 1);
    }


    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d("AccountDbHelper", "--PluginsProfileDbHelper create table " + TABLE_ACCOUNT_INFO);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_ACCOUNT_INFO).append(" (")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(',').append(COLUMN_NAMES[0]).append(" TEXT")
                .append(',').append(COLUMN_NAMES[1]).append(" TEXT")
                .append(',').append(COLUMN_NAMES[2]).append(" TEXT")
                .append(',').append(COLUMN_NAMES[3]).append(" TEXT")
                .append(',').append(COLUMN_NAMES[4]).append(" TEXT").append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVer, final int newVer) {
        Log.d("AccountDbHelper", " AccountDbHelper onUpgrade + oldVersion =" + oldVer + " //  newVersion =" + newVer);
    }

    /**
     * Caches the handle from getWritableDatabase on first use so later calls reuse it. The first
     * call opens the file and may run onCreate.
     */
    private SQLiteDatabase getDatabase() {
        if (db == null) {
            db = getWritableDatabase();
        }
        return db;
    }

    public Cursor queryAccount(final String accountName) {
        // The id desc order puts the newest rows first, so when several rows share a name, a
        // reader taking the first row gets the latest insert.
        return getDatabase().query(TABLE_ACCOUNT_INFO, null,
                COLUMN_NAMES[0] + "=?", new String[]{accountName}, null, null, "id desc");
    }

    public long insertAccount(final String accountName, final String password, final String uid,
                              final String lastLoginTime, final String portrait) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAMES[0], accountName);
        cv.put(COLUMN_NAMES[1], password);
        cv.put(COLUMN_NAMES[2], uid);
        cv.put(COLUMN_NAMES[3], lastLoginTime);
        cv.put(COLUMN_NAMES[4], portrait);
        return db.insert(TABLE_ACCOUNT_INFO, null, cv);
    }

    public void updateAccount(final String accountName, final String password, final String uid,
                              final String lastLoginTime, final String portrait) {
        SQLiteDatabase db = getDatabase();
        String whereClause = "accountName=?";
        String[] whereArgs = {accountName};
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NAMES[0], accountName);
        initialValues.put(COLUMN_NAMES[1], password);
        initialValues.put(COLUMN_NAMES[2], uid);
        initialValues.put(COLUMN_NAMES[3], lastLoginTime);
        initialValues.put(COLUMN_NAMES[4], portrait);
        // Overwrites every row whose accountName matches. A name with no row is left absent rather
        // than inserted.
        db.update(TABLE_ACCOUNT_INFO, initialValues, whereClause, whereArgs);
    }

    private static final String TABLE_ACCOUNT_INFO = "account_table";
}
