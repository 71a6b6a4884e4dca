/*
 * Supplies a data access object through its single factory method.
 */
package com.duowan.mobile.db.utils;

import com.duowan.mobile.db.dao.BaseDao;

public interface DaoFactory {
    BaseDao createDao();
}
