/*
 * Decodes drawable resources into bitmaps on demand and keeps them in one process-wide LRU cache,
 * keyed by the resource id as a string and sized in kilobytes to one eighth of the VM's maximum
 * heap. getInstance creates the single instance on first use. getBitmap reads through the cache,
 * decoding and inserting on a miss. recycleBitmap, called by the farm method, evicts named entries
 * and frees their pixels, so a later getBitmap for the same id decodes again.
 */
package com.yy.pomodoro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.yy.pomodoro.R;

/**
 * 位图缓存工具，按资源id缓存bitmap，缓存大小为最大内存的1/8。
 */
public final class BitmapCache {

    /**
     * Created lazily by getInstance; the context passed on that first call is the one kept, and
     * contexts passed later are ignored.
     */
    private static BitmapCache instance = null;

    private LruCache<String, Bitmap> lruCache;

    private Bitmap placeholderBitmap;

    private Context context;

    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    private BitmapCache(Context context) {
        // The budget and sizeOf both use kilobytes, so they compare in one unit: a 256 MB heap
        // gives 262144 KB and a cacheSize of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        lruCache = new LruCache(cacheSize) {
            @Override
            protected int sizeOf(Object key, Object object) {
                final Bitmap bitmap = (Bitmap) object;
                int bitmapSize = 0;
                // getByteCount exists only from API 12; below it rowBytes times height gives the
                // same count, e.g. a 100 by 100 ARGB_8888 bitmap is 400 × 100 = 40000 bytes,
                // reported as 39 KB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    bitmapSize = bitmap.getByteCount() / 1024;
                } else {
                    bitmapSize = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
                }
                // Bitmaps under 1 KB would weigh 0 and never count toward the limit, so each entry
                // weighs at least 1.
                if (bitmapSize == 0) {
                    bitmapSize = 1;
                }
                return bitmapSize;
            }
        };

        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.plant_tomato_success);
        this.context = context;
    }

    public Bitmap getBitmap(int resId) {
        if (lruCache == null) {
            return placeholderBitmap;
        }

        Bitmap bitmap = lruCache.get(String.valueOf(resId));

        // If decodeResource returns null, LruCache.put throws on the null value, the catch below
        // absorbs it and null is returned.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            try {
                lruCache.put(String.valueOf(resId), bitmap);
            } catch (Exception ignored) {
                // 放入缓存失败时直接返回解码结果
            }
        }

        return bitmap;
    }

    /**
     * 从缓存中移除并回收农场中的位图
     */
    public void preloadFarmBitmaps() {
        recycleBitmap(R.drawable.bg_farm);
        recycleBitmap(R.drawable.bg_loop_farm);

        recycleBitmap(R.drawable.mountain);

        recycleBitmap(R.drawable.plant_pineapple_success);
        recycleBitmap(R.drawable.plant_pineapple_failed);
        recycleBitmap(R.drawable.plant_tomato_success);
        recycleBitmap(R.drawable.plant_tomato_failed);
        recycleBitmap(R.drawable.plant_apple_success);
        recycleBitmap(R.drawable.plant_apple_failed);
        recycleBitmap(R.drawable.plant_grape_success);
        recycleBitmap(R.drawable.plant_grape_failed);

        recycleBitmap(R.drawable.grassland);
        recycleBitmap(R.drawable.grassland_level1);
        recycleBitmap(R.drawable.grassland_level2);
        recycleBitmap(R.drawable.grassland_level3);

        recycleBitmap(R.drawable.house_level1);
        recycleBitmap(R.drawable.house_level2);
        recycleBitmap(R.drawable.house_level3);
        recycleBitmap(R.drawable.house);

        recycleBitmap(R.drawable.farm_cell_reference);

        recycleBitmap(R.drawable.left_ladder);
        recycleBitmap(R.drawable.left_ladder_level1);
        recycleBitmap(R.drawable.left_ladder_level2);
        recycleBitmap(R.drawable.left_ladder_level3);
        recycleBitmap(R.drawable.right_ladder);
        recycleBitmap(R.drawable.right_ladder_level1);
        recycleBitmap(R.drawable.right_ladder_level2);
        recycleBitmap(R.drawable.right_ladder_level3);
    }

    private void recycleBitmap(int resId) {
        // Removing before recycling keeps the cache from handing out a recycled bitmap; a bitmap a
        // caller already got from getBitmap for this id is recycled too and must not be drawn
        // again.
        Bitmap bitmap = lruCache.remove(String.valueOf(resId));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
