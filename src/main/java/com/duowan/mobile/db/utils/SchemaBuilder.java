/*
 * Turns an annotated entity class into a CREATE TABLE statement, then one CREATE INDEX statement
 * per index number, and runs them on the given database. createTable walks the public fields once.
 * It writes each column definition into the statement and, alongside, collects the primary-key
 * names and a map from index number to column names. sqlType picks each column's type and join
 * renders the name lists. Every statement uses IF NOT EXISTS, so calling it again for an existing
 * table changes nothing.
 */
package com.duowan.mobile.db.utils;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates an entity's table from its public @DBColumn fields: the table is named by
 * DaoHelper.simpleNameOf, columns by DaoHelper.columnName; isPrimary columns form the primary
 * key, isNotNull adds NOT NULL, and columns naming the same indexType number share one index.
 */
public final class SchemaBuilder {

    public void createTable(Class<?> cls, SQLiteDatabase db) {
        String table = DaoHelper.simpleNameOf(cls);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        List<String> primary = new ArrayList<String>();
        // TreeMap keeps index numbers sorted, so indexes are created lowest number first.
        Map<Integer, List<String>> indexes = new TreeMap<Integer, List<String>>();
        boolean first = true;
        for (Field field : cls.getFields()) {
            DBColumn column = field.getAnnotation(DBColumn.class);
            if (column == null) {
                continue;
            }
            String name = DaoHelper.columnName(field);
            // The first column gets no leading comma, and every later one gets one.
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(name).append(' ').append(sqlType(field.getType()));
            if (column.isNotNull()) {
                sql.append(" NOT NULL");
            }
            if (column.isPrimary()) {
                primary.add(name);
            }
            // A column can list several numbers and join several indexes; an empty indexType joins
            // none. For example, field a with {1, 2} and field b with {1} give index 1 on (a, b)
            // and index 2 on (a).
            for (int index : column.indexType()) {
                List<String> cols = indexes.get(index);
                if (cols == null) {
                    cols = new ArrayList<String>();
                    indexes.put(index, cols);
                }
                cols.add(name);
            }
        }
        // With no primary column there is no PRIMARY KEY clause; with several columns the key is
        // composite, in field order.
        if (!primary.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(join(primary)).append(')');
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (Map.Entry<Integer, List<String>> entry : indexes.entrySet()) {
            // Index names join the table and the number: table User, number 2 gives User_index2 ON
            // User (a, b).
            db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_index" + entry.getKey() + " ON " + table
                    + " (" + join(entry.getValue()) + ")");
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // This test must come before the isPrimitive test, because float and double are primitives
        // and would otherwise become INTEGER.
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Every other primitive, boolean and char included, becomes INTEGER.
        if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Character.class || type == Boolean.class) {
            return "INTEGER";
        }
        // serialized objects are stored as Base64 text
        return "TEXT";
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
