/*
 * Opens the account database and keeps it on the encrypted schema. The constructor registers
 * AccountEncryptInfo as the only entity class for SchemaHelper, and onUpgrade copies rows from
 * older layouts into that table. Versions below 6 read the legacy "accounts" table column by
 * column through parseAccountInfo, and versions 6 and 7 read the plain AccountInfo table through
 * AccountInfoDao. In both paths each row is encrypted with the AccountEncryptor handed in by
 * AccountDao and inserted through AccountEncryptInfoDao, and the old table is dropped. AccountInfo
 * is the plain account record; AccountEncryptInfo is its stored form, with every field a string.
 */
package com.duowan.mobile.model.accountdb;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.duowan.mobile.db.utils.DBColumn;
import com.duowan.mobile.db.utils.DBTable;
import com.duowan.mobile.db.utils.SchemaHelper;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountDBHelper extends SchemaHelper {
    /**
     * Shared with AccountDao, so migrated rows use the same encryptor as rows saved later and can
     * be read back by loadAccounts.
     */
    private AccountDao.AccountEncryptor encryptor;

    public AccountDBHelper(String dbName, AccountDao.AccountEncryptor encryptor) {
        super(dbName);
        setEntityClasses(AccountEncryptInfo.class);
        this.encryptor = encryptor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the base onCreate; onUpgrade calls this method before inserting, so the target
        // table is expected to exist by then.
        super.onCreate(db);
        Logger.debug(this, "kpw account onCreate.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Only two ranges are handled, below 6 and 6 to 7; an upgrade from version 8 or later
        // leaves the database unchanged.
        if (oldV < 6) {
            // migrate the legacy "accounts" table into the encrypted table
            Logger.debug(this, "kpw account onUpgrade from %d to %d.", oldV, newV);

            // Called first so the encrypted table is there to receive migrated rows.
            onCreate(db);

            try {
                String table_name = "accounts";
                // legacy column name -> AccountInfo field name
                Map<String, String> colMap = new HashMap<String, String>(8) {
                    {
                        put("username", "username");
                        put("password", "password");
                        put("passport", "passport");
                        put("portraitfile", "portraitFile");
                        put("uid", "uid");
                        put("bindmobile", "mobile");
                        put("timestamp", "timeStamp");
                        put("gender", "gender");
                    }
                };

                // Reads every row and column of the legacy table; if the table does not exist, the
                // query throws and the catch below handles it.
                Cursor cursor = db.query(table_name, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Set<String> keySet = colMap.keySet();

                    List<AccountEncryptInfo> infos = new ArrayList<AccountEncryptInfo>();
                    try {
                    do {
                        AccountInfo account = parseAccountInfo(keySet, colMap, cursor);
                        // Rows without a username are skipped, since the encrypted table declares
                        // username not null.
                        if (account != null && !ListUtils.isEmpty(account.username)) {
                            infos.add(encryptor.encrypt(account));
                            Logger.debug(this, "kpw account parsed: %s", account);
                        }
                    } while (cursor.moveToNext());
                    } finally {
                        cursor.close();
                    }
                    // Bound to the db passed to onUpgrade, so the inserts go into the database
                    // being upgraded.
                    AccountEncryptInfoDao dao = AccountEncryptInfoDao.getInstance();
                    dao.setDatabase(db);
                    dao.insertAll(infos);

                } else {
                    cursor.close();
                    Logger.debug(this, "kpw no old accounts");
                }

            } catch (Throwable e) {
                // any failure lead to migration failed
                onCreate(db);
                // The catch covers any failure in reading, parsing, encrypting or inserting;
                // onCreate runs again, and the upgrade still goes on to drop the legacy table.
                Logger.error(this, "kpw account DB error : upgrade from version %d to %d, %s", oldV, newV, e);
            }
            String table_name = "accounts";

            try {
                // Dropped whether or not migration succeeded; a failed drop, for example when the
                // table never existed, is only logged.
                db.execSQL("DROP TABLE " + table_name);
            } catch (SQLException e) {
                Logger.error(this, "kpw upgrade account DB : failed to drop table %s", table_name);
            }
            Logger.debug(this, "kpw account DB updated from %d to %d.", oldV, newV);
        }
        else if(oldV <= 7) {
            // move the plain AccountInfo table into the encrypted table
            AccountInfoDao accountInfoDao = AccountInfoDao.getInstance();
            // All plain rows are read before the drop below removes their table.
            accountInfoDao.setDatabase(db);
            List<AccountInfo> list = accountInfoDao.queryAll();
            
            // The drop uses AccountInfo's simple class name as the table name.
            String table_name = AccountInfo.class.getSimpleName();
            try {
                db.execSQL("DROP TABLE " + table_name);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.error(this, "Marco Account onUpgrade exception: ", e.toString());
            }
            // Called after the drop so that the encrypted table exists before the inserts below.
            onCreate(db);
            
            AccountEncryptInfoDao encryptInfoDao = AccountEncryptInfoDao.getInstance();
            encryptInfoDao.setDatabase(db);
            List<AccountEncryptInfo> encryptList = new LinkedList<AccountDBHelper.AccountEncryptInfo>();
            // Every row is kept here, unlike the below-6 path, which skips rows without a
            // username.
            for(AccountInfo info : list) {
                AccountEncryptInfo encryptInfo = encryptor.encrypt(info);
                encryptList.add(encryptInfo);
            }
            encryptInfoDao.insertAll(encryptList);
        }
    }

    /**
     * Builds one AccountInfo from the current cursor row. A column missing from the table or null
     * in this row leaves the field at its default (null, 0 or 0L), and a key with no mapping is
     * logged and skipped. Example: a row with username "a" and a null uid gives username "a" and
     * uid 0.
     */
    private AccountInfo parseAccountInfo(Set<String> keyset, Map<String, String> colMap, Cursor cursor) {
        AccountInfo info = new AccountInfo();
        for (String key : keyset) {
            int col = cursor.getColumnIndex(key);
            if (col == -1) {
                continue;
            }
            String fieldName = colMap.get(key);
            if (fieldName == null) {
                Logger.error(this, "kpw inner DB Error %s field mapping", key);
                continue;
            }

            if (cursor.isNull(col)) {
                continue;
            }
            // Branches on the mapped field name, not the column name, so "bindmobile" fills mobile
            // and "timestamp" fills timeStamp.
            if (fieldName.equals("username")) {
                info.username = cursor.getString(col);
            } else if (fieldName.equals("password")) {
                info.password = cursor.getString(col);
            } else if (fieldName.equals("passport")) {
                info.passport = cursor.getString(col);
            } else if (fieldName.equals("portraitFile")) {
                info.portraitFile = cursor.getString(col);
            } else if (fieldName.equals("uid")) {
                info.uid = cursor.getInt(col);
            } else if (fieldName.equals("mobile")) {
                info.mobile = cursor.getString(col);
            } else if (fieldName.equals("timeStamp")) {
                info.timeStamp = cursor.getLong(col);
            } else if (fieldName.equals("gender")) {
                info.gender = cursor.getInt(col);
            }

            else {
                Logger.warn(this, "kpw unexpected field %s, %s", key, fieldName);
            }
        }
        return info;
    }

    /**
     * Plain account record, also the row layout of the table dropped in the 6-to-7 upgrade;
     * passport is the primary key and username is declared not null.
     */
    @DBTable
    public static class AccountInfo {
        @DBColumn(isNotNull = true, isPrimary = false, indexType = {})
        public String username;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String password;
        @DBColumn(isNotNull = false, isPrimary = true, indexType = 1)
        public String passport;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String portraitFile;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public int uid;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String mobile;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public long timeStamp;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public int gender;

        public void setGenderDefault() {
            this.gender = 2;
        }

        @Override
        public String toString() {
            return "UserName " + username + ", uid " + uid + ", mobile " + mobile;
        }
    }

    /**
     * this table is actually for the account table for encrypting data
     */
    @DBTable
    public static class AccountEncryptInfo {
        /**
         * Same columns and keys as AccountInfo, but uid, timeStamp and gender are strings too,
         * because every field holds AccountEncryptor output.
         */
        @DBColumn(isNotNull = true, isPrimary = false, indexType = {})
        public String username;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String password;
        @DBColumn(isNotNull = false, isPrimary = true, indexType = 1)
        public String passport;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String portraitFile;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String uid;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String mobile;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String timeStamp;
        @DBColumn(isNotNull = false, isPrimary = false, indexType = {})
        public String gender;

        /**
         * No-argument constructor used by AccountEncryptor.encrypt.
         */
        public AccountEncryptInfo() {
        }

        @Override
        public String toString() {
            return "UserName " + username + ", uid " + uid + ", mobile " + mobile;
        }
    }
}
