/*
 * Queries the media store for image paths, newest first by descending id, keeps those whose file
 * still exists, groups them by parent folder name and adds the combined list under the all_photos
 * string. Thumbnails are decoded with a power-of-two sample size in RGB_565 and kept in a shared,
 * byte-bounded LRU cache keyed by path, which PhotoAdapter reads for each cell it draws.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images.Media;
import android.util.LruCache;

import com.yy.androidlib.util.file.FilePathUtils;
import com.yy.androidlib.util.file.GenericHashMap;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's photos by album (the folder a photo is in), newest first, with an "all photos"
 * album, and small cached thumbnails of them.
 */
final class AlbumUtil {

    private static final int THUMB_SIZE = 200;

    /**
     * The limit is 8 MiB in bytes, because sizeOf returns each bitmap's byte size; a 200×300
     * RGB_565 bitmap counts 400 bytes per row times 300 rows, which is 120,000.
     */
    private static final LruCache<String, Bitmap> THUMBS = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private AlbumUtil() {
    }

    /** Album name to photo paths; empty when the media store can't be read. */
    static GenericHashMap<String, ArrayList<String>> loadCatalogs(Context context) {
        GenericHashMap<String, ArrayList<String>> catalogs = new GenericHashMap<String, ArrayList<String>>();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA}, null, null, Media._ID + " DESC");
        if (cursor == null) {
            return catalogs;
        }
        ArrayList<String> all = new ArrayList<String>();
        try {
            int dataColumn = cursor.getColumnIndex(Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Rows whose file was deleted after the media store indexed it are skipped, so no
                // album lists a missing photo.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // Only the folder's name is the key, so two same-named folders under different
                // parents share one album.
                String album = FilePathUtils.getFileName(FilePathUtils.getParentPath(path));
                ArrayList<String> paths = catalogs.get(album);
                if (paths == null) {
                    paths = new ArrayList<String>();
                    catalogs.put(album, paths);
                }
                paths.add(path);
                all.add(path);
            }
        } finally {
            cursor.close();
        }
        // The all-photos album is added only when at least one photo was found, so a device with
        // no readable photos gets an empty map.
        if (!all.isEmpty()) {
            catalogs.put(context.getString(R.string.all_photos), all);
        }
        return catalogs;
    }

    /** A thumbnail about THUMB_SIZE pixels on its short side, or null when the file can't be decoded. */
    static Bitmap loadThumbnail(Context context, String path) {
        if (path == null) {
            return null;
        }
        Bitmap cached = THUMBS.get(path);
        if (cached != null) {
            return cached;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Non-positive bounds mean the bounds-only decode could not read the file as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving once more would still keep the short side at or above
        // THUMB_SIZE. For a 1600×1200 photo: 1200/2=600 gives 2, 1200/4=300 gives 4, and
        // 1200/8=150 stops, so the sample is 4 and the thumbnail is 400×300.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // RGB_565 takes two bytes a pixel instead of four, halving each entry's cost in the cache,
        // and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            THUMBS.put(path, bitmap);
        }
        return bitmap;
    }
}
