package com.yy.pomodoro.util;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter that works on the bitmap itself (no GPU), so the schedule screen applies it to the
 * photo directly instead of only previewing it.
 */
public abstract class ImageFilterItem extends GPUImageFilter {

    /**
     * Returns a new filtered bitmap; the source is left as it is.
     */
    public abstract Bitmap filterBitmap(Bitmap source);
}
