/*
 * EntityDao maps entities of one class to a table named by DaoHelper.simpleNameOf, using public
 * fields annotated with DBColumn as columns. insert reads each annotated field reflectively,
 * converts it with toColumnValue and sends an insert or replace through SqlBuilder; insertAll runs
 * insert for each list item inside one batch handed to post. As the RowMapper for its own queries,
 * mapRow builds an entity through the public no-argument constructor and fills each annotated
 * field from the cursor according to the field's type. Reflection and encoding failures are logged
 * and turn into false from insert or null from mapRow.
 */
package com.duowan.mobile.db.dao;

import android.database.Cursor;

import com.duowan.mobile.db.utils.DBColumn;
import com.duowan.mobile.db.utils.DaoHelper;
import com.duowan.mobile.db.utils.RowMapper;
import com.duowan.mobile.utils.ListUtils;
import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.TypeUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EntityDao<T> extends BaseDao implements RowMapper<T> {
	/**
	 * Counts items whose insert returned true; run resets the counter, so it reflects only the
	 * latest run.
	 */
	private final class BatchInsert implements Runnable {
		private List<T> items;
		private int inserted;
		
		public BatchInsert(List<T> items) {
			super();
			this.items = items;
		}

		@Override
		public final void run() {
			inserted = 0;
			if (items != null) {
				for (T item : items) {
					if (insert(item)) {
						inserted++;
					}
				}
			}
		}
		
		public final int getInserted() {
			return inserted;
		}
	}
	
	private ArrayList<String> columns = new ArrayList<String>();
	private final Class<T> entityClass;
	private AtomicBoolean initialized = new AtomicBoolean(false);
	
	protected EntityDao(Class<T> clazz) {
		entityClass = clazz;
	}
	
	@SuppressWarnings("rawtypes")
	protected final SqlBuilder newBuilder(int mode) {
		// The name comes from the entity class, so every builder of this DAO targets the same
		// table.
		String table = DaoHelper.simpleNameOf(entityClass);
		return new SqlBuilder(table, mode);
	}
	
	public final boolean insert(T obj) {
		try {
			Class<?> clazz = entityClass;
			// getFields returns only public fields, inherited ones included; non-public fields are
			// never stored.
			Field[] fields = clazz.getFields();
			// A class with no public fields fails here; one whose public fields all lack DBColumn
			// fails at the count check below.
			if (fields.length == 0) {
				throw new IllegalArgumentException("No fields of " + clazz + " are DBColumn decorated.");
			}

			// 0 = insert
			SqlBuilder builder = newBuilder(0);
			int count = 0;
			for (Field field : fields) {
				DBColumn column = field
						.getAnnotation(DBColumn.class);
				if (column != null) {
					Object value = field.get(obj);
					value = toColumnValue(value);
					builder.set(DaoHelper.columnName(field), value);
					count++;
				}
			}
			
			if (count == 0) {
				throw new IllegalArgumentException("Failed to get value of " + obj
						+ ", either because there are no field of class " + obj.getClass()
						+ " is decorated by DBColumn, or you don't implements Serializable or Parcelable properly.");
			}
			
			return builder.execute();
		} catch (IllegalArgumentException e) {
			Logger.exception(this, e);
		} catch (IllegalAccessException e) {
			Logger.exception(this, e);
		}
		return false;
	}

	/**
	 * Returns how many items insert reported as stored, read from the batch after post returns; an
	 * empty list returns 0 without posting.
	 */
	public final int insertAll(List<T> objs) {
		int ret = 0;
		if (!ListUtils.isEmpty(objs)) {
			BatchInsert batch = new BatchInsert(objs);
			post(batch);
			ret = batch.getInserted();
		}
		return ret;
	}

	/**
	 * Query all entities from the table.
	 * @return The entities
	 */
	public final List<T> queryAll() {
		// 2 = select
		return newBuilder(2).query(this);
	}

	/**
	 * Strings pass through, Serializable values become DaoHelper's encoded text, booleans become 1
	 * or 0; null and any type code outside these three give null.
	 */
	private Object toColumnValue(Object value) {
		Object column = null;
		final int STRING = 1;
		final int SERIUALIZABLE = 2;
		final int BOOL = 3;
		
		if (value != null) {
			Class<?> clazz = value.getClass();
			switch (DaoHelper.typeOf(clazz)) {
			case STRING:
				column = value;
				break;
				
			case SERIUALIZABLE:
				try {
					column = DaoHelper.encodeSerializable((Serializable) value);
				} catch (IOException e) {
					Logger.exception(this, e);
					// Rethrown unchecked so that insert's handler catches it.
					throw new IllegalArgumentException(e);
				}
				break;

			case BOOL:
				column =  ((Boolean) value).booleanValue() ? 1 : 0;
				break;
			}
		}
		return column;
	}

	@Override
	public T mapRow(Cursor row, int index) {
		Class<T> clazz = entityClass;
		try {
			// Without a public no-argument constructor, instantiate logs the failure and this row
			// maps to null.
			T ret = instantiate(clazz);
			if (ret == null) {
				return null;
			}
			for (Field field : clazz.getFields()) {
				DBColumn column = field.getAnnotation(DBColumn.class);
				if (column != null) {
					Class<?> fc = field
							.getType();
					String cn = DaoHelper.columnName(field);
					if (fc.equals(Integer.TYPE) || fc.equals(Integer.class)) {
						field.set(ret, DaoHelper.getInt(cn, row));
					} else if (fc.equals(Byte.TYPE) || fc.equals(Byte.class)) {
						// Byte, char and short columns are read as int and narrowed by cast, so
						// out-of-range values wrap, e.g. a stored 300 becomes byte 44.
						field.set(ret, (byte) DaoHelper.getInt(cn, row));
					} else if (fc.equals(Character.TYPE) || fc.equals(Character.class)) {
						field.set(ret, (char) DaoHelper.getInt(cn, row));
					} else if (fc.equals(Short.TYPE) || fc.equals(Short.class)) {
						field.set(ret, (short) DaoHelper.getInt(cn, row));
					} else if (fc.equals(Long.TYPE) || fc.equals(Long.class)) {
						field.set(ret, DaoHelper.getLong(cn, row));
					} else if (fc.equals(String.class)) {
						field.set(ret, DaoHelper.getString(cn, row));
					} else if (fc.equals(Boolean.TYPE) || fc.equals(Boolean.class)) {
						field.set(ret, DaoHelper.getBoolean(cn, row));
					} else if (fc.equals(Float.TYPE) || fc.equals(Float.class)) {
						field.set(ret, DaoHelper.getFloat(cn, row));
					} else if (fc.equals(Double.TYPE) || fc.equals(Double.class)) {
						field.set(ret, DaoHelper.getDouble(cn, row));
					} else if (TypeUtils.isSerializable(fc)) {
						String entry = DaoHelper.getString(cn, row);
						// An empty stored string leaves the field at its constructor value; fields
						// of types matching no branch are also left untouched.
						if (!ListUtils.isEmpty(entry)) {
							field.set(ret, DaoHelper.decodeSerializable(entry));
						}
					}
				}
			}
			return ret;
		} catch (SecurityException e) {
			Logger.exception(this, e);
		} catch (IllegalArgumentException e) {
			Logger.exception(this, e);
		} catch (IllegalAccessException e) {
			Logger.exception(this, e);
		}
		return null;
	}

	private T instantiate(Class<T> clazz) {
		T ret = null;
		try {
			ret = clazz.getConstructor().newInstance();
		} catch (SecurityException e) {
			Logger.exception(this, e);
		} catch (NoSuchMethodException e) {
			Logger.exception(this, e);
		} catch (IllegalArgumentException e) {
			Logger.exception(this, e);
		} catch (InstantiationException e) {
			Logger.exception(this, e);
		} catch (IllegalAccessException e) {
			Logger.exception(this, e);
		} catch (InvocationTargetException e) {
			Logger.exception(this, e);
		}
		return ret;
	}
}
