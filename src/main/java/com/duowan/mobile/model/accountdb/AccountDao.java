/*
 * Manages the saved-account list in the "accounts" database, which DbManager opens through
 * createDb with an AccountDBHelper that shares this object's encryptor. saveAccount and
 * removeAccount pass their work to post for that database and report to an optional
 * ResultCallback; loadAccounts reads on the caller's thread. Every field crosses the table
 * boundary through AccountEncryptor: saveAccount encrypts a whole AccountInfo, loadAccounts
 * decrypts each column back, and removeAccount encrypts the username so it matches the stored
 * form.
 */
package com.duowan.mobile.model.accountdb;

import com.duowan.mobile.db.DbManager;
import com.duowan.mobile.db.ResultCallback;
import com.duowan.mobile.db.utils.DatabaseHelperBase;
import com.duowan.mobile.model.LoginInfoStore;
import com.duowan.mobile.model.accountdb.AccountDBHelper.AccountEncryptInfo;
import com.duowan.mobile.model.accountdb.AccountDBHelper.AccountInfo;
import com.duowan.mobile.utils.CryptoHelper;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Data Object for account
 */
public final class AccountDao extends DbManager {
    private final static AccountDao INSTANCE = new AccountDao();

    public static AccountDao getInstance() {
        return INSTANCE;
    }

    AccountEncryptor encryptor = new AccountEncryptor();

    private AccountDao() {
    }

    @Override
    protected DatabaseHelperBase createDb(String dbName) {
        // Only the name "accounts" gets a helper; any other name returns null.
        if (StringUtils.isEqual(dbName, "accounts", false)) {
            return new AccountDBHelper(dbName, encryptor);
        }
        return null;
    }

    /**
     * return the account table info
     */
    @Override
    protected List<TableInfo> getTables() {
        List<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo("accounts"));
        return tables;
    }

    /**
     * Binds the DAO to the accounts database on every call, so callers get it ready to use.
     */
    AccountEncryptInfoDao getEncryptDao() {
        AccountEncryptInfoDao dao = AccountEncryptInfoDao.getInstance();
        dao.setDatabase(getDatabase("accounts"));
        return dao;
    }

    /**
     * add/update an account into the account table
     */
    public void saveAccount(final AccountInfo info, final ResultCallback callback) {
        // The callback receives CODE_SUCCESS only after the insert returns; if encrypting or
        // inserting throws, it is not called.
        post("accounts", new Runnable() {

            @Override
            public void run() {
                Logger.debug(this, "save account %s", info);
                AccountEncryptInfo encryptInfo = encryptor.encrypt(info);
                // The stored row is the encrypted form, with the encrypted passport as its primary
                // key.
                getEncryptDao().insert(encryptInfo);
                
                if (callback != null) {
                    callback.onDone(ResultCallback.CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. uid and gender fall back to 0 through decryptInt's default, and
     * timeStamp uses decryptLong with no default given.
     */
    public List<AccountInfo> loadAccounts() {
        AccountEncryptInfoDao encryptInfoDao = getEncryptDao();
        List<AccountEncryptInfo> infos = encryptInfoDao.queryAll();
        
        List<AccountInfo> list = new LinkedList<AccountInfo>();
        for (AccountEncryptInfo encryptInfo : infos) {
            AccountInfo info = new AccountInfo();
            info.username = encryptor.decrypt(encryptInfo.username);
            info.password = encryptor.decrypt(encryptInfo.password);
            info.passport = encryptor.decrypt(encryptInfo.passport);
            info.portraitFile = encryptor.decrypt(encryptInfo.portraitFile);
            info.mobile = encryptor.decrypt(encryptInfo.mobile);
            info.uid = encryptor.decryptInt(encryptInfo.uid, 0);
            info.timeStamp = encryptor.decryptLong(encryptInfo.timeStamp);
            info.gender = encryptor.decryptInt(encryptInfo.gender, 0);
            list.add(info);
        }
        return list;
    }

    public void removeAccount(final String username, final ResultCallback callback) {
        final boolean clearUidIfCurrent = false;
        post("accounts", new Runnable() {

            @Override
            public void run() {
                // The table stores encrypted usernames, so the match key is encrypted the same way
                // before the delete.
                String key = encryptor.encrypt(username);
                getEncryptDao().deleteByUsername(key);
                if (clearUidIfCurrent) {
                    String currentName = LoginInfoStore.getInstance().getAccount();

                    if (currentName == null ? username == null : currentName.equals(username)) {
                        LoginInfoStore.getInstance().setUid(0);
                    }
                }
                if (callback != null) {
                    callback.onDone(ResultCallback.CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * Adds a whole-record encrypt to CryptoHelper, using its string, int and long overloads so
     * every field comes out as a string; loadAccounts decrypts single fields with CryptoHelper
     * methods directly.
     */
    static final class AccountEncryptor extends CryptoHelper {
        public AccountEncryptInfo encrypt(AccountInfo info) {
            AccountEncryptInfo encryptInfo = new AccountEncryptInfo();
            encryptInfo.username = encrypt(info.username);
            encryptInfo.password = encrypt(info.password);
            encryptInfo.passport = encrypt(info.passport);
            encryptInfo.portraitFile = encrypt(info.portraitFile);
            encryptInfo.mobile = encrypt(info.mobile);
            encryptInfo.uid = encrypt(info.uid);
            encryptInfo.timeStamp = encrypt(info.timeStamp);
            encryptInfo.gender = encrypt(info.gender);
            return encryptInfo;
        }

    }
}
