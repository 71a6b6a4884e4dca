/*
 * Row types for key/value cache tables described by DBTable and DBColumn annotations, one keyed by
 * int and one by String. In both, key and cacheName are marked primary, so different caches can
 * reuse a key. createdTimeMinute is set when the record object is constructed.
 */
package com.duowan.mobile.utils;

import com.duowan.mobile.db.utils.DBColumn;
import com.duowan.mobile.db.utils.DBTable;

public final class CacheDataTypes {
	
	@DBTable()
	public static class IntKeyCacheRecord {
		
		@DBColumn(isPrimary = true, isNotNull = true, indexType = 1)
		public int key       = 0;
		
		@DBColumn(isPrimary = true, isNotNull = true, indexType = 1)
		public String cacheName = null;
		
		@DBColumn(isPrimary = false, isNotNull = false, indexType = {})
		public String value     = null;
		
		@DBColumn(isPrimary = false, isNotNull = false, indexType = {})
		public int    createdTimeMinute = currentMinute();
		
	}
	
	@DBTable()
	public static class StrKeyCacheRecord {
		
		@DBColumn(isPrimary = true, isNotNull = true, indexType = 1)
		public String key       = null;
		
		@DBColumn(isPrimary = true, isNotNull = true, indexType = 1)
		public String cacheName = null;
		
		@DBColumn(isPrimary = false, isNotNull = false, indexType = {})
		public String value     = null;
		
		@DBColumn(isPrimary = false, isNotNull = false, indexType = {})
		public int    createdTimeMinute = currentMinute();	
		
		public String toString(){

			return "Key : " + key + ", CacheName : " +cacheName + ", value : " + value;
		}
		
	}
	
	/**
	 * Whole minutes since the epoch, truncated: 125,000 ms gives 2; an int holds this for
	 * thousands of years.
	 */
	public static int currentMinute() {
		
		return (int)(System.currentTimeMillis() / 1000 / 60);
	}
}
