/*
 * Gathers the listener interfaces for calendar events: date selection, almanac, constellation,
 * weather and ad results, event list open and close, system time, user and screen changes. Each
 * nested interface is a separate contract, so a class implements only the ones it needs. Results
 * arrive as domain objects, as lists, or as bare notifications with no arguments.
 */
package com.yy.pomodoro.appmodel.callback;

import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.util.CalendarDate;

import java.util.List;

public interface CalendarListener {
    
    /**
     * 日历变化监听器
     */
    public interface CalendarChangedListener {
        void onChanged();
    }

    /**
     * 选中日期接口
     */
    public static interface SelectCalendarListener {
        
        void onSelectCalendarChange(CalendarDate date);
        
        /**
         * Clearing the selection passes no date, unlike onSelectCalendarChange.
         */
        void onClearSelectCalendar();
    }
    
    /**
     * 黄历信息回调
     */
    public static interface HuangliListener {
        /**
         * The date comes with the almanac data, so the receiver can tell which day the answer is
         * for.
         */
        void onHuangliAck(Huangli data, CalendarDate date);
    }
    
    /**
     * 年黄历信息回调
     */
    public static interface YearHuangliListener {
        void onYearHuangliAck(List<Huangli> data);
    }
    
    /**
     * 星座信息回调
     */
    public static interface ConstellationListener {
        void onConstellationAck(Constellation data);
    }
    
    /**
     * 天气信息回调
     */
    public static interface WeatherListener {
        void onWeatherAck();
    }
    
    /**
     * 天气信息回调
     */
    public static interface WeatherRegularListener {
        void onWeatherRegularAck();
    }
    
    /**
     * 公共广告回调
     */
    public static interface AdsListener {
        void onAdsAck(List<CalendarAds> data);
        
        void adsEventChanged();
        
        void delAdsEvent();
        
        void saveAsEventInfo(CalendarAds calendarAds);
    }
    
    /**
     * 事件闹铃列表状态监听
     */
    public static interface EventListListener {
        void onEventListClosed();
        
        void onEventListOpened();
    }
    
    /**
     * 系统时间变化监听
     */
    public static interface SystemTimeListener {
        void onSystemTimeChanged();
    }
    
    /**
     * 当前日历用户变化监听
     */
    public static interface UserChangeListener {
        void onUserChanged();
    }
    
    /**
     * Screen state arrives as two separate calls rather than as one call with a flag.
     */
    public static interface ScreenListener {
        void onScreenOff();
        
        void onScreenOn();
    }

    
}
