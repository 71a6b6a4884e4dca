/*
 * DAO for the encrypted account table, handed out by a ThreadDaoProvider that builds instances
 * with the factory below; getInstance casts the provider's result back to this type.
 * deleteByUsername removes rows whose username column equals the value given, which callers must
 * already have encrypted.
 */
package com.duowan.mobile.model.accountdb;

import com.duowan.mobile.db.dao.BaseDao;
import com.duowan.mobile.db.dao.EntityDao;
import com.duowan.mobile.db.dao.ThreadDaoProvider;
import com.duowan.mobile.db.utils.DaoFactory;
import com.duowan.mobile.model.accountdb.AccountDBHelper.AccountEncryptInfo;

public final class AccountEncryptInfoDao extends EntityDao<AccountEncryptInfo> {

    private static ThreadDaoProvider holder = new ThreadDaoProvider(new DaoFactory() {

        @Override
        public BaseDao createDao() {
            return new AccountEncryptInfoDao();
        }
    });

    public static AccountEncryptInfoDao getInstance() {
        return (AccountEncryptInfoDao) holder.getDao();
    }

    protected AccountEncryptInfoDao() {
        super(AccountEncryptInfo.class);
    }

    public void deleteByUsername(String username) {
        newBuilder(3).where("username", "=", username).execute();
    }
}
