/*
 * An in-memory content provider for the media authority. Rows are ContentValues keyed by
 * increasing ids, and each holds a _data file path. insert gives a row an id and, when the caller
 * sent no path, a file under the cache dir; query builds a MatrixCursor from the rows; openFile
 * opens the file at a row's path. Inserting records only a path, and the picture's bytes reach
 * that file when the caller opens the returned uri through openFile. addImage and files let tests
 * add gallery pictures and read back every file the provider knows.
 */
package com.yy.pomodoro.activity.schedule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's media store as the tests need it (authority "media"): the gallery's pictures (rows with _id and _data)
 * and the pictures an app inserts, written to files under the app's cache dir.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * A TreeMap keyed by ids that only grow, so iterating it gives rows in insertion order.
     */
    private final Map<Long, ContentValues> rows = new TreeMap<Long, ContentValues>();
    /**
     * Ids start at 1 and go up on each insert; a deleted id is not given out again.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        // Returns true with nothing to set up, since all state lives in the fields.
        return true;
    }

    /** A picture already in the gallery; returns its uri as the gallery app hands it back. */
    public Uri addImage(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Goes through insert, so gallery pictures and pictures the app inserts share one id
        // sequence and one order.
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file of every picture, in insertion order. */
    public List<File> files() {
        List<File> files = new ArrayList<File>();
        for (ContentValues values : rows.values()) {
            // Every row has _data, because insert adds a path when it is missing.
            files.add(new File(values.getAsString(MediaStore.Images.Media.DATA)));
        }
        return files;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection the cursor has the _id and _data columns.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Long> ids = new ArrayList<Long>(rows.keySet());
        // Only a uri with more than four path segments is narrowed to the id parsed from its last
        // segment; shorter uris list every row.
        if (uri.getPathSegments().size() > 4) {
            ids.retainAll(java.util.Collections.singleton(ContentUris.parseId(uri)));
        }
        // A sort order ending in DESC gives the newest row first; any other order gives ascending
        // ids.
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            java.util.Collections.reverse(ids);
        }
        for (Long id : ids) {
            ContentValues values = rows.get(id);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The _id is not stored in the row, so it is filled from the map key; a column the
                // row lacks comes back null.
                row[i] = MediaStore.Images.Media._ID.equals(columns[i]) ? id : values.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is typed as a JPEG.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // The ContentValues copy constructor copies the caller's values, so later changes by the
        // caller do not alter the stored row.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            // Example: the second insert with no _data gets the path cacheDir/media_2.jpg.
            row.put(MediaStore.Images.Media.DATA, new File(getContext().getCacheDir(), "media_" + id + ".jpg").getAbsolutePath());
        }
        rows.put(id, row);
        // The returned uri is always under EXTERNAL_CONTENT_URI with the new id appended, whatever
        // uri was passed in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 if a row had that id and 0 otherwise; parseId throws when the last segment is
        // not a number.
        return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges the new values into the stored row; an unknown id changes nothing and returns 0.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id with no row raises FileNotFoundException, as a resolver expects from openFile.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns the mode string into file flags; "w" includes create and truncate, so a
        // writer can fill a file that does not exist yet.
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }
}
