/*
 * Measures the default display and tests whether a touch point falls inside one of two rectangular
 * hot zones whose bounds come from dimension resources. Width and height are obtained through
 * getDisplaySize on first use and cached in static fields, which both hit tests read. The farm
 * zone is placed by offsets from the left and bottom edges, the schedule zone by offsets from the
 * right and bottom edges.
 */
package com.yy.pomodoro.widget.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;

public final class ScreenUtils {

    /**
     * Zero means not yet measured, so a display that reports 0 is measured again on the next call
     * instead of being cached.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /** 获取屏幕宽度 */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            screenWidth = getDisplaySize(context).x;
        }

        return screenWidth;
    }

    /** 获取屏幕长度 */
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            screenHeight = getDisplaySize(context).y;
        }

        return screenHeight;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point ret = new Point();
        // Display.getSize exists from API 13, so older devices fall back to the separate per-axis
        // getters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(ret);
        } else {
            ret.x = display.getWidth();
            ret.y = display.getHeight();
        }
        return ret;
    }

    public static boolean isFarmClick(Context context, float clickX, float clickY) {
        int screenHeight = ScreenUtils.getScreenHeight(context);
        float startX = context.getResources().getDimension(R.dimen.farm_click_start_x);
        float endX = context.getResources().getDimension(R.dimen.farm_click_end_x);

        // Y bounds are offsets counted up from the bottom edge, so the zone is non-empty only when
        // the start_y offset is larger than the end_y offset, e.g. height 1920 with offsets 300
        // and 100 gives 1620..1820.
        float startY = screenHeight - context.getResources().getDimension(R.dimen.farm_click_start_y);
        float endY = screenHeight - context.getResources().getDimension(R.dimen.farm_click_end_y);

        // Strict comparisons, so a touch exactly on an edge counts as outside the zone.
        if (clickX < endX && clickX > startX && clickY < endY && clickY > startY) {
            return true;
        }

        return false;
    }

    public static boolean isScheduleClick(Context context, float clickX, float clickY) {
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // X bounds are offsets counted in from the right edge, e.g. width 1080 with start offset
        // 200 and end offset 40 gives 880..1040.
        float startX = screenWidth - context.getResources().getDimension(R.dimen.schedule_click_start_x);
        float endX = screenWidth - context.getResources().getDimension(R.dimen.schedule_click_end_x);

        float startY = screenHeight - context.getResources().getDimension(R.dimen.schedule_click_start_y);
        float endY = screenHeight - context.getResources().getDimension(R.dimen.schedule_click_end_y);

        LogUtil.debug("click schedule", "startX:%s,endX:%s,startY:%s,endY:%s,clickX:%s,clickY:%s", startX, endX, startY, endY, clickX,
                clickY);

        if (clickX < endX && clickX > startX && clickY < endY && clickY > startY) {
            LogUtil.debug("click schedule", "true");
            return true;
        } else {
            LogUtil.debug("click schedule", "false");
        }
        return false;
    }
}
