package com.duowan.mobile.db;

import android.database.sqlite.SQLiteDatabase;

import com.duowan.mobile.db.utils.DatabaseHelperBase;
import com.duowan.mobile.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class of database management logic. Subclass of this implements
 * managing-related operations while {@code DatabaseHelperBase} subclass
 * implements actual database specific operations.
 */
public abstract class DbManager {
	/**
	 * Description of a database.
	 */
	public final static class TableInfo {
		/**
		 * Table name. This serves as identifier of the database.
		 */
		public String name;
		
		/**
		 * Indicate whether this table is enabled.
		 */
		public boolean enabled;
		
		/**
		 * Create a new instance of TableInfo
		 * @param n Name of the table
		 */
		public TableInfo(String n) {
			name = n;
			enabled = true;
		}
	}
	
	/**
	 * Shared by every manager; all access is synchronized on the set itself.
	 */
	protected final static HashSet<DbManager> instances = new HashSet<DbManager>();
	/**
	 * Keyed by table name across all managers, so two managers listing the same name share one
	 * helper.
	 */
	protected final static ConcurrentHashMap<String, DatabaseHelperBase> helpers =
			new ConcurrentHashMap<String, DatabaseHelperBase>();
	
	/**
	 * Set once by open and cleared by obtainDb to force a reopen.
	 */
	private AtomicBoolean created = new AtomicBoolean(false);
	
	/**
	 * Is the dbManager has already been registered as running state?
	 * @param dbManager The dbManager wants to test
	 * @return Whether is registered as running
	 */
	private static boolean isRegistered(DbManager dbManager) {
		boolean ret = false;
		synchronized (instances) {
			ret = instances.contains(dbManager);
		}
		return ret;
	}
	
	private static Set<DbManager> snapshotInstances() {
		Set<DbManager> ret;
		synchronized (instances) {
			ret = new HashSet<DbManager>(instances);
		}
		return ret;
	}
	
	/**
	 * Open all the tables so subsequent databases access won't need to open.
	 */
	public final void open() {
		synchronized (this) {
			// Only the first call after created is cleared does any work; later calls return at
			// once.
			if (created.compareAndSet(false, true)) {
				synchronized (instances) {
					instances.add(this);
				}
				List<TableInfo> tables = getTables();
				if (tables != null) {
					for (TableInfo table : tables) {
						if (table != null && table.name != null) {
							// A helper already made for this name, by any manager, is reused
							// rather than created again.
							DatabaseHelperBase helper = helpers.get(table.name);
							if (helper == null) {
								synchronized (helpers) {
									helper = helpers.get(table.name);
									if (helper == null) {
										helper = createDb(table.name);
										if (helper != null) {
											helpers.put(table.name, helper);
										}
									}
								}
							}
							// Shared helpers are opened again each time any manager that lists
							// them opens.
							if (helper != null) {
								helper.open();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get database by specified db name.
	 * @param dbName Name of the database
	 * @return The database, or null if it isn't created
	 */
	protected final synchronized SQLiteDatabase getDatabase(String dbName) {
		// Returns null and logs until open has run, or when no helper can be obtained for dbName.
		if (created.get()) {
			DatabaseHelperBase target = obtainDb(dbName);
			if (target != null) {
				return target.getDatabase();
			}
		}
		Logger.e(this, "get db %s failed for it isn't created", dbName);
		return null;
	}

	private DatabaseHelperBase obtainDb(String dbName) {
		DatabaseHelperBase ret = helpers.get(dbName);
		// A missing helper means the shared map no longer matches the registered managers. Helpers
		// whose names no registered manager lists are removed and closed, then this manager
		// reopens.
		if (ret == null) {
			if (isRegistered(this)) {
				Logger.d(this, "Manager is inconsistent, stop unused dbs and restart it");
				Set<String> current = new HashSet<String>();
				// A copy is used so each manager's getTables runs without holding the instances
				// lock.
				for (DbManager dbMgr : snapshotInstances()) {
					List<TableInfo> tables = dbMgr.getTables();
					if (tables != null) {
						for (TableInfo t : tables) {
							current.add(t.name);
						}
					}
				}
				// Unlisted entries are gathered first, then removed and closed in a separate pass.
				Map<String, DatabaseHelperBase> unused = new HashMap<String, DatabaseHelperBase>();
				for (Map.Entry<String, DatabaseHelperBase> entry : helpers.entrySet()) {
					if (!current.contains(entry.getKey())) {
						unused.put(entry.getKey(), entry.getValue());
					}
				}
				for (Map.Entry<String, DatabaseHelperBase> entry : unused.entrySet()) {
					helpers.remove(entry.getKey());
					DatabaseHelperBase db = entry.getValue();
					if (db != null) {
						db.close();
					}
				}
			}
			// Cleared so open runs in full again; the result is still null if createDb gives null
			// for dbName.
			created.set(false);
			open();
			ret = helpers.get(dbName);
		}
		return ret;
	}

	/**
	 * Post database operations to dbName database.
	 * @param dbName The dbName of the database to execute operations on
	 * @param r Operations you want to execute
	 */
	protected final void post(String dbName, Runnable r) {
		DatabaseHelperBase db = obtainDb(dbName);
		if (db != null) {
			db.post(r);
		}
	}

	/**
	 * Get all supported databases. Subclass should override this to return all databases
	 * they manage.
	 * @return All databases supported by current database management logic. Return null
	 * if there's no databases supported.
	 */
	protected abstract List<TableInfo> getTables();

	/**
	 * Create a new database instance by dbName.
	 * @param dbName Name of the database
	 * @return A database instance corresponding to dbName. Return null means the
	 * dbName database is not supported.
	 */
	protected abstract DatabaseHelperBase createDb(String dbName);
}
