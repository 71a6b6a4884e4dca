/*
 * Turns each row of a database cursor into an object through the row mapper and collects the
 * objects in cursor order. A null cursor gives an empty list, or, when expectedSize is positive, a
 * list padded with nulls up to that size.
 */
package com.duowan.mobile.db.utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class CursorListBuilder<T> {

    private final RowMapper<T> mapper;
    private final int expectedSize;

    public CursorListBuilder(RowMapper<T> mapper) {
        this(mapper, 0);
    }

    private CursorListBuilder(RowMapper<T> mapper, int capacity) {
        this.mapper = mapper;
        expectedSize = capacity;
    }

    public final List<T> readAll(Cursor cursor) {
        List<T> result;
        if (expectedSize > 0) {
            result = new ArrayList<T>(expectedSize);
        } else {
            result = new ArrayList<T>();
        }

        if (cursor != null) {
            int n = cursor.getCount();
            cursor.moveToFirst();
            // The mapper receives a zero-based row number, so the third row is mapped with rowNum
            // 2.
            for (int i = 0, row = 0; i < n; i++, row++) {
                result.add(mapper.mapRow(cursor, row));
                cursor.moveToNext();
            }
        }
        // With expectedSize 5 and 3 mapped rows, two nulls are appended.
        if (expectedSize > 0 && result.size() < expectedSize) {
            for (int i = 0, count = expectedSize - result.size(); i < count; i++) {
                result.add(null);
            }
        }
        return result;
    }
}
