/*
 * Keeps the user's calendar events in a local store, keeps them in step with a server, and expands
 * repeating events into per-day lists for a month view. It also serves Huangli entries and the
 * holiday table. Edits go through saveEvent, updateEvent and deleteEvent. Each flags the row for
 * upload, writes it, pushes every flagged row in one request, and re-reads the store into the
 * shared events list. init and each login or logout post reloadAll, which binds the store to the
 * current uid, loads local rows, downloads the server copy and merges it so unsent local edits
 * survive. Server replies arrive in callbacks that write to the same stores.
 */
package com.yy.pomodoro.appmodel.calendar;

import android.app.Application;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.callback.HuangliCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.core.AppSettings;
import com.yy.pomodoro.appmodel.dao.EventDao;
import com.yy.pomodoro.appmodel.dao.HuangliDao;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.EventData;
import com.yy.pomodoro.appmodel.jsonresult.HolidayData;
import com.yy.pomodoro.appmodel.jsonresult.HuangliData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.YearHuangliData;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.DateUtils;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.calendar.CalendarChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class CalendarManager extends AppModule implements
        LoginCallbacks.LoginListener {
    /**
     * Cached copy of the stored events, replaced wholesale by loadEvents, getEventsByMonth and
     * mergeEvents. mergeEvents reads it to find local rows still waiting for upload, so it should
     * hold the store's rows before a download is merged.
     */
    public List<EventInfo> events = new ArrayList<EventInfo>();

    private CalendarOptions calendarOptions;
    public CalendarOptions getCalendarOptions() {
        return calendarOptions;
    }

    // 创建时的日期，用于刷新当月事件
    private CalendarDate currentDate = new CalendarDate();
    /**
     * Both stores share the one connection source. reloadAll gives eventDao the current uid before
     * any event is loaded.
     */
    private EventDao eventDao;
    private HuangliDao huangliDao;
    /**
     * Must be set through setApiClient before init's posted reload runs, since every upload,
     * download, holiday and Huangli call uses it without a null check.
     */
    private ApiRequester apiClient;
    private AppSettings profile;

    public CalendarManager(AndroidConnectionSource connSrc) {
        eventDao = new EventDao(connSrc);
        huangliDao = new HuangliDao(connSrc);
    }

    public final void setApiClient(ApiRequester client) {
        apiClient = client;
    }

    public final void setProfile(AppSettings mProfile) {
        profile = mProfile;
    }

    @Override
    public final void init(Application context, Handler h) {
        // super.init receives the context and handler before reloadAll calls post and the posted
        // work calls getContext.
        super.init(context, h);
        calendarOptions = new CalendarOptions(context);
        reloadAll();
        NotificationCenter.INSTANCE.addObserver(this);
    }

    /**
     * The flag is set before the write so the stored row carries it; uploadEvents finds work by
     * querying the store for flagged rows, so reversing these two steps would send nothing.
     * refreshMonth then re-reads the store, and the alarm is rescheduled last.
     */
    public final void saveEvent(final EventInfo info) {
        info.markNeedUpload(true);
        eventDao.save(info);
        uploadEvents();
        refreshMonth();
        Alarm.scheduleNextAlarm();
    }

    /** A calendar push names an event: it is saved as a remind event, with the defaults the add screen starts from. */
    public final void addEvent(String title) {
        EventInfo info = new EventInfo(EventInfo.REMIND_TYPE);
        info.name = title;
        info.milli = System.currentTimeMillis();
        saveEvent(info);
    }

    /**
     * Nothing happens when the two events are equal. When the date moves later, the old event is
     * given a cycleEnd one day before the new time and the edit becomes a separate event with a
     * fresh milli, so earlier occurrences keep the old details; otherwise newInfo is written with
     * update. Birthday and memorial events compare only month and day. Remind events compare full
     * dates and also look at an existing cycleEnd.
     */
    public final void updateEvent(EventInfo oldInfo, EventInfo newInfo) {
        if (!oldInfo.equals(newInfo)) {
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTimeInMillis(oldInfo.time);
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTimeInMillis(newInfo.time);
            // Example: a birthday moved from the 10th to the 15th of the same month splits; moved
            // to the 5th it is rewritten in place, whatever the years are.
            if (newInfo.type == EventInfo.BIRTH_TYPE || newInfo.type == EventInfo.MEMORIAL_TYPE) {
                if (newCalendar.get(Calendar.MONTH) > oldCalendar.get(Calendar.MONTH)
                        || (newCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH)
                        && newCalendar.get(Calendar.DAY_OF_MONTH) > oldCalendar.get(Calendar.DAY_OF_MONTH))) {
                    // 86400000 ms is one day, so the old series ends exactly 24 hours before the
                    // new start. It is written with postpone, so the saveEvent that follows
                    // uploads both flagged rows in one request and refreshes once.
                    oldInfo.cycleEnd = newInfo.time - 86400000L;
                    saveEventInternal(oldInfo, true);
                    // A new milli makes the edit a new record, since events are looked up by milli
                    // in getEventById.
                    newInfo.milli = System.currentTimeMillis();
                    saveEvent(newInfo);
                } else {
                    saveEventInternal(newInfo, false);
                }

            } else if (newInfo.type == EventInfo.REMIND_TYPE) {
                // The test is new date <= old date, compared by year, then month, then day; such a
                // move keeps a single event.
                if (newCalendar.get(Calendar.YEAR) < oldCalendar.get(Calendar.YEAR)
                        || (newCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR)
                        && (newCalendar.get(Calendar.MONTH) < oldCalendar.get(Calendar.MONTH)
                        || (newCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH)
                        && newCalendar.get(Calendar.DAY_OF_MONTH) <= oldCalendar.get(Calendar.DAY_OF_MONTH))))) {
                    saveEventInternal(newInfo, false);
                } else {
                    // -1 means the old series has no end yet, so it is split at the new date.
                    if (oldInfo.cycleEnd == -1L) {
                        oldInfo.cycleEnd = newInfo.time - 86400000L;
                        saveEventInternal(oldInfo, true);
                        newInfo.milli = System.currentTimeMillis();
                        saveEvent(newInfo);
                    } else {
                        Calendar cycleEndCalendar = Calendar.getInstance();
                        cycleEndCalendar.setTimeInMillis(oldInfo.cycleEnd);
                        // If the existing end falls on or before the new date, newInfo is simply
                        // updated. Otherwise the old end is moved back to one day before the new
                        // time, and the edit becomes a new event.
                        if (cycleEndCalendar.get(Calendar.YEAR) < newCalendar.get(Calendar.YEAR)
                                || (cycleEndCalendar.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)
                                && (cycleEndCalendar.get(Calendar.MONTH) < newCalendar.get(Calendar.MONTH)
                                || (cycleEndCalendar.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH)
                                && cycleEndCalendar.get(Calendar.DAY_OF_MONTH) <= newCalendar.get(Calendar.DAY_OF_MONTH))))) {
                            saveEventInternal(newInfo, false);
                        } else {
                            oldInfo.cycleEnd = newInfo.time - 86400000L;
                            saveEventInternal(oldInfo, true);
                            newInfo.milli = System.currentTimeMillis();
                            saveEvent(newInfo);
                        }
                    }
                }
                refreshMonth();
            }
            // Runs for every changed event, after the store writes above.
            Alarm.scheduleNextAlarm();
        }
    }

    /**
     * With postpone true the row is only flagged and written. The caller's next saveEvent then
     * sends every flagged row, this one included, and refreshes.
     */
    private void saveEventInternal(EventInfo info, boolean postpone) {
        info.markNeedUpload(true);
        eventDao.update(info);
        if (!postpone) {
            uploadEvents();
            refreshMonth();
        }
    }

    public final void deleteEvent(final EventInfo info) {
        // Deletion is a flag, not a row removal: the row stays in the store with del set and
        // flagged, so the next upload sends it.
        info.del = true;
        info.markNeedUpload(true);
        eventDao.update(info);
        uploadEvents();
        refreshMonth();
        Alarm.scheduleNextAlarm();
    }

    public final List<EventInfo> loadEvents() {
        events = eventDao.queryAll();
        return events;
    }

    /**
     * Events are keyed by milli, the creation time set in addEvent and in the split branches of
     * updateEvent.
     */
    public final EventInfo getEventById(long id) {
        return eventDao.queryByMilli(id);
    }

    /**
     * Always recomputes the month that was current when this manager was created, not the month
     * being viewed. Callers discard the map and use the call for its side effect of reloading
     * events.
     */
    private HashMap<String, List<EventInfo>> refreshMonth() {
        return getEventsByMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1);
    }

    /**
     * -1 marks an open-ended series, which never counts as ended. Otherwise the result is whether
     * the date of cycleEnd is before cd.
     */
    private static boolean isCycleEnded(EventInfo info, CalendarDate cd) {
        boolean pastEnd = false;
        if (info.cycleEnd != -1L) {
            pastEnd = new CalendarDate(new Date(info.cycleEnd)).before(cd);
        }
        return pastEnd;
    }

    /**
     * month is 1-based. Returns null when the store holds no events at all. Otherwise it returns a
     * LinkedHashMap, possibly empty, from CalendarUtils.toDayKey of each day to the events on it,
     * in store order. Events with an unknown cycleUnit add nothing. Each call reloads events from
     * the store.
     */
    public final HashMap<String, List<EventInfo>> getEventsByMonth(int year, int month) {
        events = eventDao.queryAll();
        LinkedHashMap<String, List<EventInfo>> map = null;
        if (!EmptyCheck.isEmpty(events)) {
            map = new LinkedHashMap<String, List<EventInfo>>();
            for (EventInfo info : events) {
                // Built anew for each event because the day and week case moves it through the
                // month.
                CalendarDate selectDate = new CalendarDate(year, month - 1, 1);
                CalendarDate eventDate = new CalendarDate(new Date(info.time));
                int eventYear = eventDate.get(Calendar.YEAR);
                int eventMonth = eventDate.get(Calendar.MONTH) + 1;
                int eventDay = eventDate.get(Calendar.DAY_OF_MONTH);
                switch (info.cycleUnit) {
                    case EventInfo.CALENDAR_UNIT_DAY: // 天
                    case EventInfo.CALENDAR_UNIT_WEEK: { // 周
                        // Both dates are pinned to noon so that the millisecond difference divided
                        // by one day rounds to whole days, even when a one-hour daylight-saving
                        // shift lies between them.
                        selectDate.set(Calendar.HOUR_OF_DAY, 12);
                        selectDate.set(Calendar.MINUTE, 0);
                        selectDate.set(Calendar.SECOND, 0);
                        selectDate.set(Calendar.MILLISECOND, 0);
                        eventDate.set(Calendar.HOUR_OF_DAY, 12);
                        eventDate.set(Calendar.MINUTE, 0);
                        eventDate.set(Calendar.SECOND, 0);
                        eventDate.set(Calendar.MILLISECOND, 0);
                        // cycleNumber must be at least 1 here; with 0 the remainders below throw
                        // ArithmeticException.
                        int daySpan = info.cycleNumber;
                        if (info.cycleUnit == EventInfo.CALENDAR_UNIT_WEEK) {
                            daySpan = info.cycleNumber * 7;
                        }

                        // Outside the event's own month, the first occurrence comes from the whole
                        // days between the event and the 1st of the viewed month. Example: every 3
                        // days, starting two days before the 1st: between is 2, so eventDay is 3 -
                        // 2 + 1 = 2, the 2nd. In the event's own month the walk starts on the
                        // event's own day.
                        if (year != eventYear || month != eventMonth) {
                            int between = (int) Math.round((selectDate.getTimeInMillis() - eventDate
                                    .getTimeInMillis()) / 86400000.0);
                            // A negative count means the event starts after this month, so nothing
                            // is added.
                            if (between < 0) {
                                break;
                            } else if (between % daySpan == 0) {
                                eventDay = 1;
                            } else {
                                eventDay = daySpan - (between % daySpan) + 1;
                            }
                        }
                        // Steps forward by the span. The first day past the cycle end stops the
                        // walk, since every later day is past it too.
                        for (; eventDay <= selectDate.getDaysInMonth(); eventDay += daySpan) {
                            selectDate.set(Calendar.DAY_OF_MONTH, eventDay);
                            if (isCycleEnded(info, selectDate)) {
                                break;
                            }
                            addToMap(map, CalendarUtils.toDayKey(selectDate), info);

                        }
                        break;
                    }
                    case EventInfo.CALENDAR_UNIT_MONTH: { // 月
                        // Months elapsed since the event's month. Example: an event in January
                        // repeating every 2 months gives diff 2 for March, which is shown, and 3
                        // for April, which is skipped. Earlier months give a negative diff and are
                        // skipped.
                        int diff = (year * 12 + month) - (eventYear * 12 + eventMonth);
                        if (diff >= 0 && diff % info.cycleNumber == 0) {
                            // A shorter month shows the event on its last day, as Alarm reminds it.
                            selectDate.set(Calendar.DAY_OF_MONTH, Math.min(eventDay, selectDate.getDaysInMonth()));
                            if (!isCycleEnded(info, selectDate)) {
                                addToMap(map, CalendarUtils.toDayKey(selectDate), info);
                            }
                        }
                        break;
                    }
                    case EventInfo.CALENDAR_UNIT_YEAR: { // 年
                        // Only the event's own month can hold a yearly occurrence. The event date
                        // is moved to the viewed year, keeping its month, day and time.
                        if (month == eventMonth) {
                            int diff = year - eventYear;
                            if (diff >= 0 && diff % info.cycleNumber == 0) {
                                eventDate.set(Calendar.YEAR, year);
                                if (!isCycleEnded(info, eventDate)) {
                                    addToMap(map, CalendarUtils.toDayKey(eventDate), info);

                                }
                            }
                        }
                        break;
                    }
                    case EventInfo.CALENDAR_UNIT_NONE: { // 不循环
                        // A one-off event appears only in its exact month and year.
                        if (year == eventYear && month == eventMonth) {
                            addToMap(map, CalendarUtils.toDayKey(eventDate), info);
                        }
                        break;
                    }
                }
            }
        }
        return map;
    }

    /**
     * Creates the list for a key on first use and appends to it, so several events on one day
     * share a list.
     */
    private static void addToMap(HashMap<String, List<EventInfo>> map, String key, EventInfo info) {
        List<EventInfo> eventList = map.get(key);
        if (eventList == null) {
            eventList = new ArrayList<EventInfo>();
        }
        eventList.add(info);
        map.put(key, eventList);
    }

    /**
     * newList is changed in place and becomes the cache. Server rows are flagged as uploaded. Then
     * local rows still flagged and not equal to any server row are appended, so unsent local edits
     * are kept and saved again with their flag.
     */
    public final void mergeEvents(List<EventInfo> newList) {
        for (EventInfo info : newList) {
            info.markNeedUpload(false);
        }
        for (EventInfo info : events) {
            if (!newList.contains(info) && info.needUpload()) {
                newList.add(info);
            }
        }
        events = newList;
        eventDao.saveAll(events);
    }

    /**
     * Sends every pending event in one request and marks that same list uploaded when a successful
     * response arrives. With nothing pending, no request is made.
     */
    public final void uploadEvents() {
        final List<EventInfo> list = eventDao.queryNeedUpload();
        if (!EmptyCheck.isEmpty(list)) {
            apiClient.request(new ApiRequester.ResultCallback<Data>() {
                @Override
                public void onResult(Result<Data> result) {
                    LogUtil.info(CalendarManager.this.toString(),
                            "reportCalendarItem result: %s", result);
                    // A failed result leaves the rows flagged, so the next save, delete or reload
                    // sends them again.
                    if (result.isSuccess()) {
                        eventDao.markUploaded(list);
                    }
                }
            }, new TypeReference<Result<Data>>() {
            },
                    "reportCalItem", "uid", getUid(), "item", list);
        }
    }

    /**
     * Merges only when the reply succeeds with a non-null item list. An empty list still merges,
     * leaving just the pending local rows in the cache.
     */
    public final void downloadEvents() {
        apiClient.request(new ApiRequester.ResultCallback<EventData>() {
            @Override
            public void onResult(Result<EventData> result) {
                LogUtil.info(CalendarManager.this.toString(), "getCalendarItem result: %s",
                        result);
                if (result.isSuccess() && result.getData() != null
                        && result.getData().item != null) {
                    mergeEvents(result.getData().item);
                }
            }
        }, new TypeReference<Result<EventData>>() {
        },
                "getCalItem", "uid", getUid());
    }

    /**
     * Verification and failure change nothing; only success and logout reload, and both change the
     * uid that getUid returns.
     */
    @Override
    public void onLoginVerify() {

    }

    @Override
    public void onLoginSuccess() {
        reloadAll();
    }

    @Override
    public void onLoginFail(int reason) {

    }

    @Override
    public void onLogout() {
        reloadAll();
    }

    /**
     * Runs as one posted task. The uid reaches the event store before loadEvents, so the load
     * reads that user's rows. loadEvents comes before downloadEvents, so mergeEvents sees the
     * local pending rows. uploadEvents then sends whatever is still flagged. Holidays and the
     * current year's Huangli are requested along the way.
     */
    private void reloadAll() {
        post(new Runnable() {
            @Override
            public void run() {
                eventDao.setUser(getUid());
                huangliDao.initTable();
                fetchHolidays();
                Calendar c = Calendar.getInstance();
                prefetchHuangli(c.get(Calendar.YEAR));
                loadEvents();
                downloadEvents();
                uploadEvents();
            }
        });
    }

    private static long getUid() {
        return AppModel.INSTANCE.getUserSession().getUid();
    }

    /**
     * Only one listener is held; a later set replaces it, and the notify methods drop calls while
     * it is null.
     */
    private CalendarChangeListener calendarListener;

    public void setCalendarListener(CalendarChangeListener listener) {
        calendarListener = listener;
    }

    public void notifySelectChange(CalendarDate cd) {
        if (calendarListener != null) {
            calendarListener.onSelectCalendarChange(cd);
        }
    }

    public void notifyMonthChange(int year, int month) {
        if (calendarListener != null) {
            calendarListener.onMonthChange(year, month);
        }
    }

    /**
     * A stored row for CalendarDate(year, 1, 1) is taken to mean the year was already fetched.
     * Without it, the whole year is requested and any non-empty reply is stored. The check runs as
     * a posted task.
     */
    public void prefetchHuangli(final int year) {
        post(new Runnable() {
            @Override
            public void run() {
                CalendarDate cd = new CalendarDate(year, 1, 1);
                Huangli hl = huangliDao.queryByDate(cd);
                if (hl == null) {
                    apiClient.request(new ApiRequester.ResultCallback<YearHuangliData>() {
                        @Override
                        public void onResult(Result<YearHuangliData> result) {
                            if (result.isSuccess() && result.getData() != null) {
                                final List<Huangli> hlList = result.getData().hl;
                                if (!EmptyCheck.isEmpty(hlList)) {
                                    huangliDao.saveAll(hlList);
                                }
                            }
                        }
                    }, new TypeReference<Result<YearHuangliData>>() {
                    },
                            "getHuangli", "date", year);
                }
            }
        });
    }

    /**
     * Does nothing and never calls back when the Huangli preference is false; an unset preference
     * counts as enabled. On a store miss, the callback first gets null at once. It is called again
     * when the day's request answers: with the stored entry on success, or with null on failure. A
     * successful reply whose data holds no entry gives no second call.
     */
    public void queryHuangli(final CalendarDate cd, final HuangliCallbacks.HuangliAckCallback callback) {
        Boolean enable = PreferenceStore.getValue(getContext(),
                PreferenceStore.CommonPreferenceKey.HUANGLI_SETTING, Boolean.class);
        if (enable == null ? true : enable) {
            Huangli hl = huangliDao.queryByDate(cd);
            final String date = new SimpleDateFormat("yyyyMMdd").format(cd.getTime());
            if (hl != null) {
                if (callback != null) {
                    callback.onHuangliAck(hl, cd);
                }
            } else {
                // The year prefetch is queued alongside the single-day request, so later days of
                // that year can come from the store.
                prefetchHuangli(cd.get(Calendar.YEAR));
                if (callback != null) {
                    callback.onHuangliAck(null, cd);
                }
                apiClient.request(new ApiRequester.ResultCallback<HuangliData>() {
                    @Override
                    public void onResult(Result<HuangliData> result) {
                        if (result.isSuccess() && result.getData() != null) {
                            Huangli hl = result.getData().hl;
                            if (hl != null) {
                                // The stored date is cd's toDateString parsed as a number, not a
                                // value from the reply.
                                hl.date = Long.parseLong(cd.toDateString());
                                huangliDao.save(hl);
                                if (callback != null) {
                                    callback.onHuangliAck(hl, cd);
                                }
                            }
                        } else if (callback != null) {
                            callback.onHuangliAck(null, cd);
                        }
                    }
                }, new TypeReference<Result<HuangliData>>() {
                },
                        "getHuangli", "date", date);
            }
        }
    }

    /**
     * Holidays stored in preferences take priority while they hold days of the current year (keys
     * are yyyyMMdd). Otherwise the server is asked for the current year, and a non-empty reply is
     * both applied and stored.
     */
    public void fetchHolidays() {
        HashMap<String, Integer> fetched = PreferenceStore
                .getValue(getContext(), PreferenceStore.CommonPreferenceKey.HOLIDAIES,
                        new TypeReference<HashMap<String, Integer>>() {
                        });
        // One key starting with the current year is enough to use the cache; keys from other years
        // alone force a request.
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        boolean cachedThisYear = false;
        if (!EmptyCheck.isEmpty(fetched)) {
            for (String day : fetched.keySet()) {
                cachedThisYear |= day.startsWith(thisYear);
            }
        }
        if (cachedThisYear) {
            CalendarUtils.setHolidays(fetched);
        } else {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // A failed or empty reply sets and stores nothing, so the next call asks again.
            apiClient.request(new ApiRequester.ResultCallback<HolidayData>() {
                @Override
                public void onResult(Result<HolidayData> result) {
                    if (result.isSuccess() && result.getData() != null) {
                        HashMap<String, Integer> dayMap = result.getData().day;
                        if (!EmptyCheck.isEmpty(dayMap)) {
                            CalendarUtils.setHolidays(dayMap);
                            PreferenceStore.putValue(getContext(),
                                    PreferenceStore.CommonPreferenceKey.HOLIDAIES, dayMap);
                        }
                    }
                }
            }, new TypeReference<Result<HolidayData>>() {
            },
                    "getHoliday", "year", year);
        }
    }

}
