package com.duowan.mobile.db.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.SystemClock;
import android.util.Log;

import com.duowan.mobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sql 执行类
 */
public final class SqlExecutor {

	private SQLiteDatabase database;

	/**
	 * Construct SqlExecutor with specified database
	 */
	public SqlExecutor(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 运行于一个事务中
	 */
	public final void runInTransaction(Runnable runnable) {
		// Runnable exceptions are logged and rethrown. setTransactionSuccessful is then skipped,
		// so endTransaction rolls back, and the caller gets the error.
		try {
			try {
				database.beginTransaction();
				runnable.run();
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.error(this, "runInTrans, e = " + e);
				Logger.logStackTrace(e.getStackTrace(), "lisi");
				throw new RuntimeException(e);
			}
		} finally {
			try {
				// Runs even when beginTransaction failed; its own exceptions are only logged.
				database.endTransaction();
			} catch (Exception e) {
				Log.d(this.getClass().getName(), "endTransaction, e = " + e);
			}
		}
	}

	/**
	 * query for a list of data
	 */
	public final <T> List<T> query(String sql, String[] selectionArgs, RowMapper<T> mapper) {
		CursorListBuilder<T> builder = new CursorListBuilder<T>(mapper);
		List<T> rows = queryList(sql, selectionArgs, builder);
		// Never returns null. A failed query also gives an empty list, so failure looks the same
		// as no rows.
		if (rows == null || rows.size() == 0) {
			rows = new ArrayList<T>();
		}
		return rows;
	}

	/**
	 * 执行一个sql语句
	 */
	public final boolean execute(String sql, String[] args) {
		if (args == null) {
			args = new String[0];
		}

		int times = 0;

		// Only SQLiteDiskIOException is retried: up to 5 retries, 100 ms apart, so at most 6
		// attempts. A failure that is not retried returns false to the caller.
		while (true) {
			try {
				Logger.verbose("zhangsan", "%s", sql);
				List<String > params = new ArrayList<String>();
				for (int i = 0; i < args.length; i++) {
					params.add(args[i]);
				}
				Logger.verbose("zhangsan", "%s", params.toString());

				database.execSQL(sql, args);
				return true;
			} catch (Exception e) {
				Logger.verbose("lisi", "DB Error : execute fail, exeception = %s, sql = %s.", e, sql);
				if (times < 5 && (e instanceof SQLiteDiskIOException)) {
					SystemClock.sleep(100);
					times++;
					continue;
				}
				// The error with args is logged only when the first attempt fails or after the
				// fifth retry. Other errors after 1–4 retries get only the verbose log.
				if (times == 0 || times == 5) { // retry 5 times
					StringBuilder log = new StringBuilder(sql);
					log.append(", [");
					for (int i = 0; i < args.length; ++i) {
						if (i > 0) {
							log.append(", ");
						}
						log.append(args[i]);
					}
					log.append("]");
					Logger.error("lisi", "DB Error : execute fail, exeception = %s, sql = %s.", e,
							log.toString());
				}
				return false;
			}
		}
	}

	/**
	 * 数据库查询，在数据库查询操作中，只读操作使用此方法
	 */
	private <T> List<T> queryList(String sql, String[] selectionArgs, CursorListBuilder<T> builder) {
		List<T> result = null;

		String[] args = selectionArgs == null ? new String[0] : selectionArgs;

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			// If rawQuery or readAll throws, result stays null and the caller gets no rows.
			result = builder.readAll(cursor);
		} catch (Exception iae) {
			// 查询失败时返回已得到的结果
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;

	}
}
