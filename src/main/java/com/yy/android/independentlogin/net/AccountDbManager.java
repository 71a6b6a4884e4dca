/*
 * Enum singleton that maps account records onto AccountDbHelper rows. Saving inserts or updates by
 * account name, and loading turns the newest matching row back into an AccountInfo. init must run
 * before either call, because both use the helper it creates and would otherwise hit a null
 * reference.
 */
package com.yy.android.independentlogin.net;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yy.android.independentlogin.model.AccountInfo;

public enum  AccountDbManager {
    INSTANCE;

    public void init(final Context context) {
        helper = new AccountDbHelper(context);
    }

    public void saveAccount(final String accountName, final String accountPwd,
                            final long uid, final String lastLoginTime, final String portrait) {
        Cursor cursor = helper.queryAccount(accountName);
        // An empty result set means a new name, so a row is inserted. An existing row, or a null
        // cursor, leads to an update instead.
        if (cursor != null && cursor.moveToFirst() == false) {
            helper.insertAccount(accountName, accountPwd, String.valueOf(uid), lastLoginTime, portrait);
        } else {
            helper.updateAccount(accountName, accountPwd, String.valueOf(uid), lastLoginTime, portrait);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public AccountInfo loadAccount(final String accountName) {
        AccountInfo account = null;
        Cursor cursor = helper.queryAccount(accountName);
        if (cursor != null && cursor.moveToFirst()) {
            int name_index = cursor.getColumnIndex("accountName");
            int pwd_index = cursor.getColumnIndex("accountPwd");
            int time_index = cursor.getColumnIndex("lastLoginTime");
            int uid_index = cursor.getColumnIndex("uid");
            int portrait_index = cursor.getColumnIndex("portrait");
            String _accountName = cursor.getString(name_index);
            String _accountPwd = cursor.getString(pwd_index);
            String _lastLoginTime = cursor.getString(time_index);
            String _uid = cursor.getString(uid_index);
            String _portrait = cursor.getString(portrait_index);
            cursor.close();
            account = new AccountInfo();
            account.accountPwd = _accountPwd;
            account.accountName = _accountName;
            account.lastLoginTime = _lastLoginTime;
            // uid is stored as text and only all-digit values are parsed, so "1024" gives 1024,
            // while an empty or mixed value such as "10a" gives 0.
            account.uid = (!TextUtils.isEmpty(_uid) && _uid.matches("[0-9]+")) ? Long.parseLong(_uid) : 0;
            account.portrait = _portrait;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when no row has this name.
        return account;
    }

    private AccountDbHelper helper;
}
