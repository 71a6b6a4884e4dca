package com.yy.android.sharesdk;

import android.app.Activity;

/**
 * activity checks
 */
final class ActivityUtils {

    /**
     * @return true when the activity can still show something: not null and not finishing
     */
    static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
