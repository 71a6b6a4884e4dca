/*
 * A calendar event, created by the user or driven by an ad, stored by ORMLite under its milli key.
 * It holds its own time plus a remind offset and a repeat rule, each given as a number and a
 * CALENDAR_UNIT code. The type constructor fills in defaults for each event type, while the
 * CalendarAds constructor and createEventInfoFromAds turn an ad's remind times into OFFICIAL_TYPE
 * events. needUpload flags rows that still need syncing. notificationTime and remindTime place the
 * event's clock time on today and shift it by the remind offset, and compareTo orders events by
 * type and then by clock time.
 */
package com.yy.pomodoro.appmodel.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.appmodel.AppModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Event
 */
@DatabaseTable
public class EventInfo implements Serializable, Comparable {
    /**
     * Type codes kept in type; compareTo orders by these values, so REMIND_TYPE events sort before
     * birthdays, memorials and ad events.
     */
    public static final int REMIND_TYPE = 0;
    public static final int BIRTH_TYPE = 1;
    public static final int MEMORIAL_TYPE = 2;
    public static final int OFFICIAL_TYPE = 3; // 广告事件
    /**
     * Unit codes shared by remindUnit and cycleUnit.
     */
    public static final int CALENDAR_UNIT_NONE = 0; // 无
    public static final int CALENDAR_UNIT_MINUTE = 1; // 分钟
    public static final int CALENDAR_UNIT_HOUR = 2; // 小时
    public static final int CALENDAR_UNIT_DAY = 3; // 天
    public static final int CALENDAR_UNIT_WEEK = 4; // 周
    public static final int CALENDAR_UNIT_MONTH = 5; // 月
    public static final int CALENDAR_UNIT_YEAR = 6; // 年

    @DatabaseField
    public long pid; // 父ID，用于广告事件的关联
    @DatabaseField
    public String name = "";
    /**
     * Starts true for every new object and is indexed so that rows still needing a sync can be
     * queried.
     */
    @DatabaseField(indexName = "upload")
    private boolean needUpload = true; // 是否需要与服务器同步
    @DatabaseField
    public int type; // 标记事件类型
    @DatabaseField
    public long time =0; // 事件或者自定义闹钟时间
    @DatabaseField
    public int remindNumber=0; //闹钟时间间隔
    @DatabaseField
    public int remindUnit=0; // 单位，分钟，小时，天，周，月，年
    @DatabaseField
    public int cycleNumber =0; // 重复周期间隔
    @DatabaseField
    public int cycleUnit=0; // 单位，分钟，小时，天，周，月，年
    @DatabaseField
    public long cycleEnd=0; // 周期重复，结束条件
    @DatabaseField
    public boolean del; // 标记事件是否已经被删除


    /**
     * Primary key; isSameEventInfo compares only this field, and createEventInfoFromAds derives it
     * from the clock.
     */
    @DatabaseField(id = true, index = true)
    public long milli; //毫秒数,用来作为本地唯一标识，用这个返回事件


    public EventInfo() {

    }

    public EventInfo(int type) { // 配置默认闹钟
        this.type = type;
        //提醒事件默认时间取当前分钟向上的5的整数倍，提前10分钟提醒，不重复
        //生日和纪念日默认2012年10点，提前1天提醒，每年重复
        Calendar calendar = CalendarUtils.getCalendar();

        switch (type) {
            case REMIND_TYPE:
                int minutes = calendar.get(Calendar.MINUTE);
                final int REMAIN_MINUTE = 5;
                // Rounds the minute up to the next multiple of 5, so 13 becomes 15 while 55 stays
                // 55.
                if (minutes % REMAIN_MINUTE != 0) {
                    calendar.set(Calendar.MINUTE, (minutes / REMAIN_MINUTE + 1) * REMAIN_MINUTE);
                } else {
                    calendar.set(Calendar.MINUTE, minutes);
                }
                time = calendar.getTimeInMillis();

                remindNumber = 10;
                remindUnit = CALENDAR_UNIT_MINUTE;
                // A one-off reminder: cycleNumber and cycleEnd are -1 and the cycle unit is NONE.
                cycleNumber = -1;
                cycleUnit = CALENDAR_UNIT_NONE;
                cycleEnd = -1;
                break;


            case BIRTH_TYPE:
            case MEMORIAL_TYPE:
                // Only year, hour and minute are set, so month, day, seconds and milliseconds keep
                // whatever the calendar held when it was returned.
                calendar.set(Calendar.YEAR, 2012);
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                calendar.set(Calendar.MINUTE, 0);
                time = calendar.getTimeInMillis();

                remindNumber = 1;
                remindUnit = CALENDAR_UNIT_DAY;
                cycleNumber = 1;
                cycleUnit = CALENDAR_UNIT_YEAR;
                cycleEnd = -1;
                break;
            // Other types, including OFFICIAL_TYPE, leave every field at its declared default:
            // time 0 and all counts 0.
            default:
                break;
        }
    }

    // 通过广告配置event
    public EventInfo(CalendarAds ads) {
        this.type = OFFICIAL_TYPE;
        // remindTime must hold at least one entry, since its first entry becomes both the key and
        // the event time; an empty list throws IndexOutOfBoundsException.
        milli = ads.remindTime.get(0).longValue();
        time = milli;
        name = ads.title;
        // remindNumber carries the ad id here; createEventInfoFromAds resets it to 0 and stores
        // the id in pid instead.
        remindNumber = ads.id;
        needUpload=true;
    }



    public void markNeedUpload(boolean need) {
        this.needUpload = need;
    }

    public boolean needUpload() {
        return needUpload;
    }

    public boolean isSameEventInfo(EventInfo ei) {
        return ei.milli == this.milli;
    }

    /**
     * Takes EventInfo, so this overloads rather than overrides Object.equals. Collections and maps
     * will not call it. Names match when both are empty per EmptyCheck.isEmpty, otherwise
     * through this.name.equals, so this.name must be non-null. pid is not compared.
     */
    public boolean equals(EventInfo ei) {
        return this.milli == ei.milli &&
                this.type == ei.type &&
                (EmptyCheck.isEmpty(this.name) && EmptyCheck.isEmpty(ei.name) || this.name.equals(ei.name)) &&
                this.time == ei.time &&
                this.remindNumber == ei.remindNumber &&
                this.remindUnit == ei.remindUnit &&
                this.cycleNumber == ei.cycleNumber &&
                this.cycleUnit == ei.cycleUnit &&
                this.cycleEnd == ei.cycleEnd &&
                this.del == ei.del &&
                this.needUpload == ei.needUpload;
    }

    /**
     * Copies every field that equals compares and leaves pid unchanged.
     */
    public void setEvent(EventInfo event) {
        this.milli = event.milli;
        this.type = event.type;
        this.name = event.name;
        this.time = event.time;
        this.remindNumber = event.remindNumber;
        this.remindUnit = event.remindUnit;
        this.cycleNumber = event.cycleNumber;
        this.cycleUnit = event.cycleUnit;
        this.cycleEnd = event.cycleEnd;
        this.del = event.del;
        this.needUpload = event.needUpload;
    }

    public String notificationTime() {
        // Starts from the current moment and replaces only the hour and minute with those of time
        // in the default time zone. The stored date is therefore dropped, and the seconds and
        // milliseconds are those of now.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
        calendar.set(Calendar.MINUTE, date.getMinutes());
        // Shifts the time forward by the remind offset, while MINUTE, HOUR, NONE and unknown units
        // leave it unshifted. For example, a time of 10:00 with unit DAY and number 1 gives
        // tomorrow at 10:00.
        switch (remindUnit) {
            case EventInfo.CALENDAR_UNIT_MINUTE:

                break;
            case EventInfo.CALENDAR_UNIT_HOUR:

                break;
            case EventInfo.CALENDAR_UNIT_DAY:
                // Days and weeks add fixed 24-hour blocks of milliseconds, and the long literal
                // keeps the product from overflowing int. Months and years go through
                // Calendar.add, which follows real calendar lengths.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + remindNumber * 24L * 60 * 60 * 1000);

                break;
            case EventInfo.CALENDAR_UNIT_WEEK:
                calendar.setTimeInMillis(calendar.getTimeInMillis() + remindNumber * 7L * 24 * 60 * 60 * 1000);
                break;

            case EventInfo.CALENDAR_UNIT_MONTH:
                calendar.add(Calendar.MONTH, remindNumber);
                break;

            case EventInfo.CALENDAR_UNIT_YEAR:
                calendar.add(Calendar.YEAR, remindNumber);
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat();
        // The pattern is read from app resources through AppModel, so the app context must already
        // be set. Birthdays and memorials get their own format, and all other types get the remind
        // format.
        switch (type) {
            case REMIND_TYPE:
                sdf.applyPattern(AppModel.INSTANCE.getContext().getResources().getString(R.string.event_remind_time_format));
                break;
            case BIRTH_TYPE:
            case MEMORIAL_TYPE:
                sdf.applyPattern(AppModel.INSTANCE.getContext().getResources().getString(R.string.birthday_remind_time_format));
                break;
            default:
                sdf.applyPattern(AppModel.INSTANCE.getContext().getResources().getString(R.string.event_remind_time_format));
                break;
        }
        return sdf.format(calendar.getTime());
    }

    /**
     * Uses the same date arithmetic as notificationTime but returns a Date instead of formatted
     * text.
     */
    public Date remindTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
        calendar.set(Calendar.MINUTE, date.getMinutes());
        switch (remindUnit) {
            case EventInfo.CALENDAR_UNIT_MINUTE:

                break;
            case EventInfo.CALENDAR_UNIT_HOUR:

                break;
            case EventInfo.CALENDAR_UNIT_DAY:
                calendar.setTimeInMillis(calendar.getTimeInMillis() + remindNumber * 24L * 60 * 60 * 1000);

                break;
            case EventInfo.CALENDAR_UNIT_WEEK:
                calendar.setTimeInMillis(calendar.getTimeInMillis() + remindNumber * 7L * 24 * 60 * 60 * 1000);
                break;

            case EventInfo.CALENDAR_UNIT_MONTH:
                calendar.add(Calendar.MONTH, remindNumber);
                break;

            case EventInfo.CALENDAR_UNIT_YEAR:
                calendar.add(Calendar.YEAR, remindNumber);
                break;
        }
        return calendar.getTime();
    }

    // 根据广告配置一条或者多条事件
    public static List<EventInfo> createEventInfoFromAds(CalendarAds ads) {
        List<EventInfo> createdEvent = new ArrayList<>();
        // Each ad remind time yields one event, and milli is the current time plus 0, 1, 2 and so
        // on. This keeps the keys created in one call distinct even when the clock does not
        // advance. An empty remindTime list gives an empty result.
        int  milliOffset = 0;

        for (Long time : ads.remindTime) {
            EventInfo info = new EventInfo(ads);
            info.milli = System.currentTimeMillis() + milliOffset;
            info.time = time;
            info.pid = ads.id;
            // Overrides the ad id that the constructor placed in remindNumber; the id is kept in
            // pid instead.
            info.remindNumber = 0;
            info.remindUnit = CALENDAR_UNIT_MINUTE;
            createdEvent.add(info);

            milliOffset++;
        }

        return createdEvent;
    }

    // 先按类型比较，类型相同时按钟点比较，时间早的小
    @Override
    public int compareTo(Object another) {
        if (another instanceof EventInfo) {
            EventInfo ei = (EventInfo) another;
            if (type == ei.type) {
                Date d1 = new Date(time);
                Date d2 = new Date(ei.time);
                // Clock time is compared as hour, then minute, in the default time zone, ignoring
                // the date; for example, REMIND_TYPE events at 09:30 and 09:45 give -15. Any
                // argument that is not an EventInfo always compares as greater, returning 1.
                if (d1.getHours() != d2.getHours()) {
                    return d1.getHours() - d2.getHours();
                } else {
                    return d1.getMinutes() - d2.getMinutes();
                }
            } else {
                return type - ei.type;
            }
        } else {
            return 1;
        }
    }
}
