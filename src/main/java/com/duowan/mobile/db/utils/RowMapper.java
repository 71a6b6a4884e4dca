package com.duowan.mobile.db.utils;

import android.database.Cursor;

/**
 * 将表中的一行映射到一个对象
 */
public interface RowMapper<T> {
    /**
     * 从数据库中一条记录构造对象
     * 
     * @param rowNum
     *            第几条数据
     * @return 构造出来的对象
     */
    T mapRow(Cursor cursor, int rowNum);
}
