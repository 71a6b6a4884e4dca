/*
 * Caches DAOs by thread id under the provider's own lock, so each thread reuses one DAO and
 * concurrent first calls never create duplicates.
 */
package com.duowan.mobile.db.dao;

import com.duowan.mobile.db.utils.DaoFactory;

import java.util.HashMap;

/**
 * Keeps one DAO per thread, created on demand by the factory.
 */
public final class ThreadDaoProvider {
	private HashMap<Long, BaseDao> daos = new HashMap<Long, BaseDao>();
	private DaoFactory factory;
	
	public ThreadDaoProvider(DaoFactory factory) {
		this.factory = factory;
	}
	
	public final BaseDao getDao() {
		synchronized (this) {
			BaseDao dao;
			Long key = Thread.currentThread().getId();
			dao = daos.get(key);
			// Without a factory, a thread with no cached DAO gets null and nothing is stored.
			if (dao == null && factory != null) {
				dao = factory.createDao();
				daos.put(key, dao);
			}
			return dao;
		}
	}
}
