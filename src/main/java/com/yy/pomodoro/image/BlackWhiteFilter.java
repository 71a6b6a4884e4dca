/*
 * Makes a grey copy of a bitmap by drawing it through a zero-saturation color matrix onto a new
 * ARGB_8888 bitmap of the same size; all callers share one instance.
 */
package com.yy.pomodoro.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.yy.pomodoro.util.ImageFilterItem;

/**
 * Black-and-white filter: draws the bitmap with zero saturation.
 */
public final class BlackWhiteFilter extends ImageFilterItem {

    private static final BlackWhiteFilter INSTANCE = new BlackWhiteFilter();

    public static BlackWhiteFilter getInstance() {
        return INSTANCE;
    }

    private BlackWhiteFilter() {
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into a weighted grey of its red, green and blue, while
        // alpha passes through.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The source bitmap is only read; the returned bitmap is new.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
