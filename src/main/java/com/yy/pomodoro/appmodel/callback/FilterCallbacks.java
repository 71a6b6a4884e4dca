package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.jsonresult.ActData;
import com.yy.pomodoro.badge.BadgeItem;

/**
 * 滤镜回调接口
 */
public interface FilterCallbacks {

    /**
     * 滤镜回调
     */
    public interface FilterListener {
        void onFilterChanged(jp.co.cyberagent.android.gpuimage.b filter);
        
        void onFilterCancel();
        
        void onFilterConfirm();
    }
    
    /**
     * 排期回调
     */
    public interface ScheduleListener {
        void onScheduleAccomplish();
        
        void onScheduleCancel();
    }
    
    /**
     * 勋章选定
     */
    public interface BadgeSelectListener {
        void onBadgeSelect(BadgeItem badge);
    }
    
    /**
     * 活动状态回调
     */
    public interface GoddessActListener {
        /**
         * Passes the whole ActData rather than a single status flag.
         */
        void onGoddessStatusAct(ActData actData);
    }
    
    /**
     * 日历改变回调
     */
    public interface CalendarChangeListener {
        /**
         * Separate from CalendarListener.CalendarChangedListener; the two are not interchangeable.
         */
        void onCalendarChanged();
    }
    
}
