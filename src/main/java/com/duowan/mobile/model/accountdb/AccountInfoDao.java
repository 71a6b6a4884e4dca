/*
 * DAO for the plain AccountInfo table, obtained from a ThreadDaoProvider whose factory creates new
 * instances; AccountDBHelper uses it here only during an upgrade from version 6 or 7, to read rows
 * before that table is dropped.
 */
package com.duowan.mobile.model.accountdb;

import com.duowan.mobile.db.dao.BaseDao;
import com.duowan.mobile.db.dao.EntityDao;
import com.duowan.mobile.db.dao.ThreadDaoProvider;
import com.duowan.mobile.db.utils.DaoFactory;
import com.duowan.mobile.model.accountdb.AccountDBHelper.AccountInfo;

public final class AccountInfoDao extends EntityDao<AccountInfo> {
    private static ThreadDaoProvider holder = new ThreadDaoProvider(new DaoFactory() {
        @Override
        public BaseDao createDao() {
            return new AccountInfoDao();
        }
    });

    public static AccountInfoDao getInstance() {
        return (AccountInfoDao) holder.getDao();
    }

    protected AccountInfoDao() {
        super(AccountInfo.class);
    }
}
