package com.duowan.mobile.db.utils;

/**
 * 数据库异常
 */
public final class DbException extends RuntimeException {

}
