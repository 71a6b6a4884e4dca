/*
 * Both methods read pixel sizes from the display metrics of the given context's resources; the
 * context must not be null, since neither method checks it.
 */
package com.yy.androidlib.util.screen;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in pixels, from the context's display metrics. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
