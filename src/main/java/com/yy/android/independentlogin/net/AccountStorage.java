/*
 * Static entry point for saved accounts that logs each call and delegates to AccountDbManager;
 * init must be called with a Context first.
 */
package com.yy.android.independentlogin.net;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.independentlogin.log.Logger;
import com.yy.android.independentlogin.model.AccountInfo;

public class AccountStorage {
    public static void init(final Context context) {
        AccountDbManager.INSTANCE.init(context);
    }

    public static void saveAccount(final AccountInfo account) {
        Logger.info(TAG, " insert ");
        // A null account is ignored after the log line.
        if (account != null) {
            AccountDbManager.INSTANCE.saveAccount(account.accountName, account.accountPwd,
                    account.uid, account.lastLoginTime, account.portrait);
        }
    }

    public static AccountInfo getAccountByName(final String accountName) {
        Logger.info(TAG, " getAccountInfoByName  ");
        // A null or empty name returns null without querying the database.
        if (TextUtils.isEmpty(accountName)) {
            return null;
        } else {
            return AccountDbManager.INSTANCE.loadAccount(accountName);
        }
    }

    private static final String TAG = AccountStorage.class.getSimpleName();
}
