/*
 * Keeps task records in one table per user, named task_<uid>, with an ORMLite Dao bound to the
 * selected user's table. selectUser must run before any other call. Until then the dao is null,
 * and each operation catches the resulting exception, logs it and returns its default: 0, an empty
 * list or nothing. Switching away from uid 0 copies its rows into the new user's table. Every read
 * and write holds the same lock, so a switch never happens in the middle of a query.
 */
package com.yy.pomodoro.appmodel.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.domain.TaskRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 种植记录存储
 */
public final class TaskRecordStore {

	private final ConnectionSource connectionSource;
	private final int dbVersion = 2;
	/**
	 * -1 means no user has been selected yet; it is not treated as anonymous, so the first switch
	 * never moves data.
	 */
	private long currentUid = -1;
	private Dao<TaskRecord, Long> dao;
	/**
	 * Guards dao and currentUid across every public operation and the user switch.
	 */
	private Object lock = new Object();

	public TaskRecordStore(ConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}

	/**
	 * 选择当前用户, 会影响到后续所有的操作
	 * 如果当前用户不一样, 则切换用户
	 * @param uid 用户
	 */
	public void selectUser(long uid) {
		// Reselecting the current uid does nothing; if a switch throws before updating currentUid,
		// the next call for the same uid tries again.
		if (currentUid != uid) {
			switchToUser(uid);
		}
	}

	private boolean switchToUser(long uid) {
		boolean success = true;
		synchronized (lock) {
			try {
				LogUtil.debug(this, "switch to user, uid: %d", uid);
				// destroy old dao
				Dao<TaskRecord, Long> oldDao = dao;
				synchronized (lock) {
					if (oldDao != null) {
						DaoManager.unregisterDao(connectionSource, oldDao);
					}
				}

				// create new table if it doesn't exist
				DatabaseTableConfig<TaskRecord> config = new DatabaseTableConfig<TaskRecord>(TaskRecord.class, tableName(uid), null);
				TableUtils.createTableIfNotExists(connectionSource, config);
				dao = DaoManager.createDao(connectionSource, config);
				try {
					// Adds the minute column to tables that lack it; where the column already
					// exists the statement throws and the catch only logs, so the switch goes on.
					String sql = "alter table `" + tableName(uid) + "` add column minute int default 0;";
					dao.executeRaw(sql);
				} catch (Exception ex) {
					LogUtil.error(this, "add column error");
				}
				// move anonymous data to current user
				if (isAnonymous(currentUid) && !isAnonymous(uid)) {
					moveAnonymousData(uid);
				}
				currentUid = uid;
			} catch (Exception ex) {
				LogUtil.error(this, "create record dao failed", ex);
				success = false;
			}
		}
		return success;
	}

	private boolean moveAnonymousData(long uid) {
		boolean success = true;
		synchronized (lock) {
			try {
				// move data
				String sql = String.format("insert into %s select * from %s", tableName(uid), tableName(0));
				int affectedRows = dao.executeRaw(sql);
				LogUtil.debug(this, "move anonymous data to user, uid: %d, affectedRows: %d", uid, affectedRows);
				// drop anonymous table
				if (affectedRows > 0) {
					sql = String.format("drop table %s", tableName(0));
					affectedRows = dao.executeRaw(sql);
					LogUtil.debug(this, "drop anonymous table, affectedRows: %d", affectedRows);
				}
			} catch (Exception ex) {
				LogUtil.error(this, "move anonymous data to user failed", ex);
				success = false;
			}
		}
		return success;
	}

	private static boolean isAnonymous(long uid) {
		return uid == 0;
	}

	/**
	 * 保存一个种植记录
	 * @param record 记录
	 */
	public void saveRecord(TaskRecord record) {
		synchronized (lock) {
			try {
				dao.create(record);
			} catch (Exception ex) {
				LogUtil.error(this, "save record error", ex);
			}
		}
	}

	/**
	 * 获取种植记录
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 结果
	 */
	public List<TaskRecord> queryRecords(long start, long end) {
		List<TaskRecord> records = null;
		synchronized (lock) {
			try {
				QueryBuilder<TaskRecord, Long> builder = dao.queryBuilder();
				Where<TaskRecord, Long> where = builder.where();
				where.between("time", start, end);
				builder.setWhere(where);
				records = builder.query();
			} catch (Exception ex) {
				LogUtil.error(this, "get records error", ex);
				records = new ArrayList<TaskRecord>();
			}
		}
		return records;
	}

	private static String tableName(long uid) {
		return "task_" + String.valueOf(uid);
	}

	/**
	 * 统计成功次数
	 * @param start 起始时间
	 * @param end 结束时间
	 * @return 成功次数
	 */
	public int countSuccessBetween(long start, long end) {
		int count = 0;
		synchronized (lock) {
			try {
				// Sums the success column over the inclusive time range; Locale.US keeps %d as
				// plain ASCII digits inside the SQL.
				String sql = String.format(java.util.Locale.US, "select sum(success) from %s where time between %d and %d",
						tableName(currentUid), start, end);
				count = (int) dao.queryRawValue(sql);
			} catch (Exception ex) {
				LogUtil.error(this, "count success failed", ex);
			}
		}
		return count;
	}

	/**
	 * 统计种植的指定物种植中成功次数
	 * @param plantType 种植类型
	 * @return   数量
	 */
	public int countSuccessByPlantType(int plantType) {
		int count = 0;
		synchronized (lock) {
			try {
				// Counts only records with isUploaded = 0, so the total drops once
				// markRecordsUploaded runs.
				String sql = String.format(java.util.Locale.US, "select sum(success) from %s where plantType = %d and isUploaded = 0",
						tableName(currentUid), plantType);
				count = (int) dao.queryRawValue(sql);
			} catch (Exception ex) {
				LogUtil.error(this, "count success failed", ex);
			}
		}

		return count;
	}

	/**
	 * 统计总成功次数
	 * @return   数量
	 */
	public int countTotalSuccess() {
		int count = 0;
		synchronized (lock) {
			try {
				String sql = String.format("select sum(success) from %s", tableName(currentUid));
				count = (int) dao.queryRawValue(sql);
			} catch (Exception ex) {
				LogUtil.error(this, "count total success failed", ex);
			}
		}

		return count;
	}

	/**
	 * 批量保存
	 * @param records 种植列表
	 */
	public void saveRecords(final List<TaskRecord> records) {
		synchronized (lock) {
			try {
				// callBatchTasks runs all the inserts as one batch, and createIfNotExists skips
				// any record whose id is already stored.
				dao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws SQLException {
						for (TaskRecord record : records) {
							dao.createIfNotExists(record);
						}
						return null;
					}
				});
			} catch (Exception ex) {
				LogUtil.error(this, "save records failed", ex);
			}
		}
	}

	/**
	 * 获取上传种植记录
	 * @return 种植记录
	 */
	public List<TaskRecord> getRecordsToUpload() {
		List<TaskRecord> records;
		synchronized (lock) {
			try {
				QueryBuilder<TaskRecord, Long> qb = dao.queryBuilder();
				Where<TaskRecord, Long> where = qb.where();
				where.eq("isUploaded", false);
				qb.setWhere(where);
				records = qb.query();
			} catch (Exception ex) {
				LogUtil.error(this, "get records to upload failed", ex);
				records = new ArrayList<TaskRecord>();
			}
		}
		return records;
	}

	/**
	 * 标记为已上传
	 * @param records 种植列表
	 */
	public void markRecordsUploaded(final List<TaskRecord> records) {
		synchronized (lock) {
			try {
				dao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws SQLException {
						for (TaskRecord r : records) {
							// Changes the caller's objects in place before writing each one back,
							// so the passed list reflects the uploaded state afterwards.
							r.markAsUploaded();
							dao.update(r);
						}
						return null;
					}
				});
			} catch (Exception ex) {
				LogUtil.error(this, "mark as uploaded failed", ex);
			}
		}
	}

	// 从数据库读取最早一条记录的时间
	public long getFirstRecordTime() {
		long firstRecordTime = 0;
		synchronized (lock) {
			try {
				// Uses the earliest time in the current user's table, and returns 0 if the query
				// throws.
				String sql = String.format("select min(time) from %s", tableName(currentUid));
				firstRecordTime = dao.queryRawValue(sql);
			} catch (Exception e) {
				LogUtil.error(this, "get first record time failed", e);
			}
		}
		return firstRecordTime;
	}

}
