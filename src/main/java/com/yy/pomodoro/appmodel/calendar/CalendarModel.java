/*
 * Keeps the current user's calendar events, day annotations and side feeds, backed by local DAO
 * stores, PreferenceStore caches and ApiRequester calls. Most event writes go to the event store
 * and are marked for upload, uploadEvents pushes them, and fetchEvents merges the server list back
 * in. getMonthEvents expands each stored event, including day, week, month and year repeats, into
 * a day-key map, and getEventsOn caches that map per year and month in monthEventCache. Huangli,
 * constellation, holidays, ads, weather and news each check a local copy or a freshness rule
 * before asking the server, then answer through listeners, NotificationCenter observers or stored
 * caches. The constructor only builds the stores, so setApi and setAppState must be called before
 * attach. attach starts an asynchronous per-user reload and an hourly weather refresh, and login
 * success or logout repeats that reload for the new user.
 */
package com.yy.pomodoro.appmodel.calendar;

import android.app.Application;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.ApiRequester.ResultCallback;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.BaseModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.PreferenceStore.CacheKey;
import com.yy.pomodoro.appmodel.PreferenceStore.UserKey;
import com.yy.pomodoro.appmodel.callback.CalendarListener.AdsListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.CalendarChangedListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.ConstellationListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.HuangliListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.SelectCalendarListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.UserChangeListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.WeatherListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.WeatherRegularListener;
import com.yy.pomodoro.appmodel.callback.CalendarListener.YearHuangliListener;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks.LoginListener;
import com.yy.pomodoro.appmodel.core.AppState;
import com.yy.pomodoro.appmodel.db.CalendarAdsDao;
import com.yy.pomodoro.appmodel.db.CheckedEventDao;
import com.yy.pomodoro.appmodel.dao.ConstellationDao;
import com.yy.pomodoro.appmodel.db.EventInfoDao;
import com.yy.pomodoro.appmodel.dao.HuangliDao;
import com.yy.pomodoro.appmodel.domain.CalendarAds;
import com.yy.pomodoro.appmodel.domain.CheckedEvent;
import com.yy.pomodoro.appmodel.domain.CheckedEvent.CheckState;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.domain.Huangli;
import com.yy.pomodoro.appmodel.domain.News;
import com.yy.pomodoro.appmodel.domain.Weather;
import com.yy.pomodoro.appmodel.jsonresult.CalendarAdsData;
import com.yy.pomodoro.appmodel.jsonresult.ConstellationData;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.EventData;
import com.yy.pomodoro.appmodel.jsonresult.HolidayData;
import com.yy.pomodoro.appmodel.jsonresult.HuangliData;
import com.yy.pomodoro.appmodel.jsonresult.NewsData;
import com.yy.pomodoro.appmodel.jsonresult.PM25Data;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.WeatherData;
import com.yy.pomodoro.appmodel.jsonresult.WeatherForecastData;
import com.yy.pomodoro.appmodel.jsonresult.WeatherTodayData;
import com.yy.pomodoro.appmodel.jsonresult.YearHuangliData;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.util.CalendarUtils;
import com.yy.pomodoro.util.EmptyCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 日历相关数据模型。
 */
public final class CalendarModel extends BaseModel implements LoginListener {

	/**
	 * All five stores share the constructor's connection source. The event and checked-event
	 * stores are pointed at the current uid by reloadUserData before they are read.
	 */
	private EventInfoDao eventStore;
	private HuangliDao huangliStore;
	private ConstellationDao constellationStore;
	private CalendarAdsDao adStore;
	private CheckedEventDao checkedEventStore;

	/**
	 * Built in attach, so it stays null until the model is attached.
	 */
	private AdLoader adLoader;
	/**
	 * Created lazily by getOptions, because it needs the Application that only exists after
	 * attach.
	 */
	private CalendarOptions options;
	private EventInfo pendingEvent;
	/**
	 * The last full event list read from the store. getMonthEvents, loadEvents and reloadUserData
	 * overwrite it, and replaceEvents uses it to keep local edits that have not been uploaded yet.
	 */
	public List<EventInfo> events = new ArrayList<EventInfo>();
	private WeatherListener weatherListener = null;
	private WeatherRegularListener weatherRegularListener = null;
	private UserChangeListener userListener = null;
	private ApiRequester api;
	private AppState appState;
	/**
	 * Default used until reloadUserData reads the user's stored choice; it is restored to the same
	 * value when nothing is stored.
	 */
	private String constellationName = "白羊座";
	/**
	 * Its month is the one getSelectedMonthEvents rebuilds after event writes.
	 */
	private CalendarDate selectedDate = new CalendarDate();
	/**
	 * Outer key is "year/month" as getEventsOn builds it; inner key is CalendarUtils.toDayKey of a
	 * day, and its value is the events on that day. The map is cleared after most event writes and
	 * replaced on user change.
	 */
	private HashMap<String, HashMap<String, List<EventInfo>>> monthEventCache = new HashMap<String, HashMap<String, List<EventInfo>>>();
	/**
	 * Starts at construction time and moves forward only when a weather response succeeds, so
	 * getElapsedMillis measures from whichever came last.
	 */
	long lastWeatherUpdate = System.currentTimeMillis();
	long elapsedMillis = 0;
	private final int defaultLimit = 100;

	/**
	 * Only the stores are created here; api and appState stay null until their setters run, and
	 * attach needs both.
	 */
	public CalendarModel(AndroidConnectionSource connectionSource) {
		// 初始化Store
		eventStore = new EventInfoDao(connectionSource);
		huangliStore = new HuangliDao(connectionSource);
		constellationStore = new ConstellationDao(connectionSource);
		adStore = new CalendarAdsDao(connectionSource);
		checkedEventStore = new CheckedEventDao(connectionSource);
	}

	public void setApi(ApiRequester api) {
		this.api = api;
	}

	/**
	 * Needed before attach and before any fetch method, since the feature flags and change flags
	 * used throughout live here.
	 */
	public void setAppState(AppState appState) {
		this.appState = appState;
	}

	/** The event whose reminder came while the calendar wasn't showing; the calendar shows it once. */
	public EventInfo getPendingEvent() {
		return pendingEvent;
	}

	public void setPendingEvent(EventInfo event) {
		pendingEvent = event;
	}

	/**
	 * Requires attach to have run, since getApplication supplies the context.
	 */
	public CalendarOptions getOptions() {
		if (options == null) {
			options = new CalendarOptions(getApplication());
		}
		return options;
	}

	/**
	 * The four enable flags live in appState; the matching fetch methods read them and do nothing
	 * while a flag is off.
	 */
	public boolean isHuangliEnabled() {
		return appState.isHuangliEnabled();
	}

	public void setHuangliEnabled(boolean enabled) {
		appState.setHuangliEnabled(enabled);
	}

	public boolean isConstellationEnabled() {
		return appState.isConstellationEnabled();
	}

	public void setConstellationEnabled(boolean enabled) {
		appState.setConstellationEnabled(enabled);
	}

	public boolean isWeatherEnabled() {
		return appState.isWeatherEnabled();
	}

	public void setWeatherEnabled(boolean enabled) {
		appState.setWeatherEnabled(enabled);
	}

	public boolean isAdsEnabled() {
		return appState.isAdsEnabled();
	}

	public void setAdsEnabled(boolean enabled) {
		appState.setAdsEnabled(enabled);
	}

	public AdLoader getAdLoader() {
		return adLoader;
	}

	/**
	 * super.attach must run first, because getApplication and getHandler used just below depend on
	 * it. The model is also registered with NotificationCenter; it implements LoginListener, whose
	 * callbacks reload user data.
	 */
	@Override
	public final void attach(Application application, Handler handler) {
		super.attach(application, handler);
		adLoader = new AdLoader(application);
		reloadUserData();
		NotificationCenter.INSTANCE.addObserver((Object) CalendarModel.this);

		// Weather is fetched once right away and then every hour (3,600,000 ms), because the
		// runnable reposts itself after each run. A null city with forceFetch true requests fresh
		// data for the cached city.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				fetchWeather(null, true);
				getHandler().postDelayed(this, 60 * 60 * 1000);
			}
		});
	}

	/**
	 * 清空内存缓存
	 */
	public void clearCache() {
		// Only the in-memory month groupings are dropped; the stored events are untouched and are
		// regrouped on the next getEventsOn.
		monthEventCache.clear();
	}

	/**
	 * 保存事件。
	 * 
	 * @param event
	 */
	public void saveEvent(EventInfo event) {
		// Marked before it is stored, so uploadEvents, which sends what the store reports as
		// pending, includes this event in the same call.
		event.markNeedUpload(true);
		eventStore.saveEvent(event);
		uploadEvents();
		// The returned map is dropped; the call still reloads the events field from the store
		// through getMonthEvents.
		getSelectedMonthEvents();
		Alarm.scheduleNextAlarm();
		// Cleared after the store write so the next getEventsOn regroups from the new data rather
		// than serving the old month.
		monthEventCache.clear();
		NotificationCenter.INSTANCE.getObserver(CalendarChangedListener.class)
				.onChanged();
	}

	/**
	 * 保存事件列表。
	 * 
	 * @param events
	 */
	public void saveEvents(List<EventInfo> events) {
		// Unlike saveEvent, the events are not marked for upload here, so uploadEvents only sends
		// those the store already reports as pending.
		eventStore.saveEvents(events);
		uploadEvents();
		getSelectedMonthEvents();
		Alarm.scheduleNextAlarm();
		monthEventCache.clear();
		NotificationCenter.INSTANCE.getObserver(CalendarChangedListener.class)
				.onChanged();
	}

	/**
	 * 指定日期下是否有事件。
	 * 
	 * @param date
	 * @return
	 */
	public boolean hasEventsOn(CalendarDate date) {
		// A null date counts as having no events; getEventsOn itself is not guarded against null.
		if (date == null) {
			return false;
		}
		List<EventInfo> eventInfos = getEventsOn(date);

		return eventInfos != null && !eventInfos.isEmpty();
	}

	/**
	 * 指定日期下的事件列表。
	 * 
	 * @param date
	 * @return
	 */
	public List<EventInfo> getEventsOn(CalendarDate date) {
		// A cache miss builds the whole month once and caches it. When the store holds no events,
		// an empty map is cached instead of null, so later days of that month do not hit the store
		// again. The result is null for a day with no events.
		int year = CalendarUtils.getYear(date);
		int month = CalendarUtils.getMonth(date);
		HashMap<String, List<EventInfo>> dateEvents = monthEventCache.get(year
				+ "/" + month);
		if (dateEvents == null) {
			dateEvents = getMonthEvents(year, month);
			if (dateEvents == null) {
				dateEvents = new HashMap<String, List<EventInfo>>();
			}
			monthEventCache.put(year + "/" + month, dateEvents);
		}
		return dateEvents.get(CalendarUtils.toDayKey(date));
	}

	/**
	 * 更新事件。
	 * 
	 * @param event
	 */
	public void updateEvent(EventInfo event) {
		// Unlike saveEvent, this neither clears monthEventCache nor notifies
		// CalendarChangedListener, so cached day groupings stay as they were until the cache is
		// cleared.
		event.markNeedUpload(true);
		eventStore.updateEvent(event);
		uploadEvents();
		Alarm.scheduleNextAlarm();
	}

	/**
	 * 改期事件。新时间晚于旧时间时，把旧事件的终止时间设为新事件时间的前一天，并把新事件另存为一条事件；
	 * 否则直接更新新事件。
	 * 
	 * @param oldEventInfo
	 *            当前事件备份
	 * @param newEventInfo
	 *            改期的新事件
	 */
	public void rescheduleEvent(EventInfo oldEventInfo, EventInfo newEventInfo) {
		// Equal events need no work, and nothing below runs for them.
		if (!oldEventInfo.equals(newEventInfo)) {
			Calendar oldCAL = Calendar.getInstance();
			oldCAL.setTimeInMillis(oldEventInfo.time);
			Calendar newCAL = Calendar.getInstance();
			newCAL.setTimeInMillis(newEventInfo.time);

			// Birthdays and memorials compare only month and day, ignoring the year. A new date
			// later in the year splits the event. Example: old on day 10 of a month and new on day
			// 15 of the same month, so the months are equal and 15 > 10, which splits. A new date
			// in an earlier month fails the first test and is written over the stored record.
			if (newEventInfo.type == EventInfo.BIRTH_TYPE || newEventInfo.type == EventInfo.MEMORIAL_TYPE) {

				if (newCAL.get(Calendar.MONTH) >= oldCAL.get(Calendar.MONTH)
						&& (newCAL.get(Calendar.MONTH) != oldCAL.get(Calendar.MONTH)
								|| newCAL.get(Calendar.DAY_OF_MONTH) > oldCAL.get(Calendar.DAY_OF_MONTH))) {
					// Ends the old series on the day before the new date, so the two halves do not
					// both show on the new day.
					oldEventInfo.cycleEnd = (newEventInfo.time - (24 * 60 * 60 * 1000));

					persistEvent(oldEventInfo, true);

					// A fresh milli, the value getEventById looks events up by, keeps the new half
					// distinct from the old record it was copied from.
					newEventInfo.milli = System.currentTimeMillis();

					saveEvent(newEventInfo);
				} else {
					persistEvent(newEventInfo, false);
				}
			} else if (newEventInfo.type == EventInfo.REMIND_TYPE) {
				// These nested tests pass only when the new date falls on a strictly later
				// calendar day than the old one, by year, then month, then day. An equal or
				// earlier day updates the stored record in place.
				if (newCAL.get(Calendar.YEAR) >= oldCAL.get(Calendar.YEAR)) {
					if (newCAL.get(Calendar.YEAR) != oldCAL.get(Calendar.YEAR)
							|| newCAL.get(Calendar.MONTH) >= oldCAL.get(Calendar.MONTH)) {
						if (newCAL.get(Calendar.YEAR) != oldCAL.get(Calendar.YEAR)
								|| newCAL.get(Calendar.MONTH) != oldCAL.get(Calendar.MONTH)
								|| newCAL.get(Calendar.DAY_OF_MONTH) > oldCAL
										.get(Calendar.DAY_OF_MONTH)) {

							// cycleEnd -1 marks an open-ended series, which isCycleEndedBefore
							// never treats as ended, so it is simply cut at the day before the new
							// date.
							if (oldEventInfo.cycleEnd == -1) {
								oldEventInfo.cycleEnd = newEventInfo.time - (24 * 60 * 60 * 1000);
								persistEvent(oldEventInfo, true);

								newEventInfo.milli = System.currentTimeMillis();

								saveEvent(newEventInfo);
							} else {
								// With an end already set, the old series is cut only when that
								// end lies after the new date. Otherwise the old series already
								// stops before the new one starts, and the new event just replaces
								// the stored record.
								Calendar endCal = Calendar.getInstance();
								endCal.setTimeInMillis(oldEventInfo.cycleEnd);
								if (endCal.get(Calendar.YEAR) > newCAL.get(Calendar.YEAR)
										|| (endCal.get(Calendar.YEAR) == newCAL
												.get(Calendar.YEAR) && endCal
												.get(Calendar.MONTH) > newCAL
												.get(Calendar.MONTH))
										|| (endCal.get(Calendar.YEAR) == newCAL
												.get(Calendar.YEAR)
												&& endCal.get(Calendar.MONTH) == newCAL
														.get(Calendar.MONTH) && endCal
												.get(Calendar.DAY_OF_MONTH) > newCAL
												.get(Calendar.DAY_OF_MONTH))) {
									oldEventInfo.cycleEnd = newEventInfo.time - (24 * 60 * 60 * 1000);
									persistEvent(oldEventInfo, true);

									newEventInfo.milli = System.currentTimeMillis();

									saveEvent(newEventInfo);
								} else {
									persistEvent(newEventInfo, false);
								}
							}

						} else {
							persistEvent(newEventInfo, false);
						}
					} else {
						persistEvent(newEventInfo, false);
					}
				} else {
					persistEvent(newEventInfo, false);
				}
				getSelectedMonthEvents();
			}

			// An event type outside the birthday, memorial and remind branches reaches here with
			// nothing written to the store.
			monthEventCache.clear();
			NotificationCenter.INSTANCE.getObserver(CalendarChangedListener.class)
					.onChanged();
			Alarm.scheduleNextAlarm();
		}
	}

	/**
	 * 标记事件待上传并更新存储。
	 * 
	 * @param eventInfo
	 * @param postpone
	 *            为true时不立即上传和刷新当前月份事件
	 */
	private void persistEvent(EventInfo eventInfo, boolean postpone) {
		// With postpone true, the upload and the refresh are left to the caller, which follows
		// with saveEvent. The old half is then not uploaded before the new half is stored.
		eventInfo.markNeedUpload(true);
		eventStore.updateEvent(eventInfo);
		if (!postpone) {
			uploadEvents();
			getSelectedMonthEvents();
		}
	}

	/**
	 * 删除事件。
	 * 
	 * @param event
	 */
	public void deleteEvent(EventInfo event) {
		// The deletion is stored as a flagged update rather than a row removal, so it travels to
		// the server with the upload below.
		event.del = true;
		event.markNeedUpload(true);
		eventStore.updateEvent(event);
		uploadEvents();
		getSelectedMonthEvents();
		Alarm.scheduleNextAlarm();
		monthEventCache.clear();
		NotificationCenter.INSTANCE.getObserver(CalendarChangedListener.class)
				.onChanged();
	}

	/**
	 * 读取所有事件。
	 */
	public List<EventInfo> loadEvents() {
		events = eventStore.getAllEvents();
		return events;
	}

	/**
	 * milli acts as the event id here and in the checked-event store.
	 */
	public EventInfo getEventById(long eventId) {
		return eventStore.getEventByMilli(eventId);
	}

	/**
	 * Calendar.MONTH is 0-based, so one is added to match the 1 to 12 month that getMonthEvents
	 * expects.
	 */
	private HashMap<String, List<EventInfo>> getSelectedMonthEvents() {
		int year = selectedDate.get(Calendar.YEAR);
		int month = selectedDate.get(Calendar.MONTH) + 1;

		return getMonthEvents(year, month);
	}

	/**
	 * -1 means no end, so the result is false. Otherwise the stored end instant is compared with
	 * the date by CalendarDate.before.
	 */
	private static boolean isCycleEndedBefore(EventInfo event, CalendarDate date) {
		if (event.cycleEnd != -1) {
			return new CalendarDate(new Date(event.cycleEnd)).before(date);
		}

		return false;
	}

	/**
	 * 按月获取事件分组。
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public HashMap<String, List<EventInfo>> getMonthEvents(int year, int month) {
		// Returns null when the store has no events, a case getEventsOn handles. Each call rereads
		// every event from the store and overwrites the events field, so it costs a full read
		// every time.
		HashMap<String, List<EventInfo>> dateEvents = null;
		CalendarDate pivot = null;

		// fetch event from database
		events = eventStore.getAllEvents();
		if (EmptyCheck.isEmpty(events)) {
			return dateEvents;
		}
		dateEvents = new LinkedHashMap<String, List<EventInfo>>();
		for (EventInfo e : events) {
			// pivot is rebuilt for each event because the repeat branches move its day and time.
			pivot = new CalendarDate(year, month - 1, 1);
			CalendarDate eDate = new CalendarDate(new Date(e.time));
			int eYear = eDate.get(Calendar.YEAR);
			int eMonth = eDate.get(Calendar.MONTH) + 1;
			int eDay = eDate.get(Calendar.DAY_OF_MONTH);

			switch (e.cycleUnit) {
			// A non-repeating event shows only in its own year and month.
			case EventInfo.CALENDAR_UNIT_NONE:
				if (year == eYear && month == eMonth) {
					String key = CalendarUtils.toDayKey(eDate);
					addToMap(dateEvents, key, e);
				}
				break;
			case EventInfo.CALENDAR_UNIT_DAY:
			case EventInfo.CALENDAR_UNIT_WEEK: {
				// Both dates are set to noon so that their difference divided by one day rounds to
				// a whole number of days, even when a one-hour clock shift falls between them.
				pivot.set(Calendar.HOUR_OF_DAY, 12);
				pivot.set(Calendar.MINUTE, 0);
				pivot.set(Calendar.SECOND, 0);
				pivot.set(Calendar.MILLISECOND, 0);
				eDate.set(Calendar.HOUR_OF_DAY, 12);
				eDate.set(Calendar.MINUTE, 0);
				eDate.set(Calendar.SECOND, 0);
				eDate.set(Calendar.MILLISECOND, 0);

				// Days between occurrences: a weekly repeat of 2 gives 14. A cycleNumber above
				// zero is expected, since it is used as a modulus and as the loop step.
				int period = e.cycleNumber;
				if (e.cycleUnit == EventInfo.CALENDAR_UNIT_WEEK) {
					period = e.cycleNumber * 7;
				}
				// In the event's own month the first occurrence is the event's day; other months
				// work out their first occurrence below.
				int start = eDate.get(Calendar.DAY_OF_MONTH);
				if (year != eYear || month != eMonth) {
					// Whole days from the event to the first of the queried month. A negative
					// value means the month lies before the event, so the event has nothing to
					// show there.
					int interval = (int) Math.round((pivot.getTimeInMillis() - eDate
							.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
					if (interval < 0) {
						continue;
					} else if (interval % period == 0) {
						start = 1;
					} else {
						// Example: period 7, interval 10, so 10 % 7 = 3 and start = 7 - 3 + 1 = 5.
						// Day 5 is 14 days after the event, a multiple of 7.
						start = period - interval % period + 1;
					}
				}
				// Steps through the month by the period, and stops at the first day past the
				// series end, since every later day would be past it too.
				for (int d = start; d <= pivot.getDaysInMonth(); d += period) {
					pivot.set(Calendar.DAY_OF_MONTH, d);
					if (isCycleEndedBefore(e, pivot)) {
						break;
					}
					String key = CalendarUtils.toDayKey(pivot);
					addToMap(dateEvents, key, e);
				}
			}
				break;
			case EventInfo.CALENDAR_UNIT_MONTH: {
				// Months elapsed since the event's month. Example: an event in month 11 and a
				// query for month 2 of the next year give (12 + 2) - 11 = 3, which shows with
				// cycleNumber 1 or 3 but not 2.
				int monthDistance = year * 12 + month - (eYear * 12 + eMonth);
				if (monthDistance >= 0 && monthDistance % e.cycleNumber == 0) {
					// A shorter month shows the event on its last day, as Alarm reminds it.
					pivot.set(Calendar.DAY_OF_MONTH, Math.min(eDay, pivot.getDaysInMonth()));
					// The end check uses the day actually chosen, which may be the month's last
					// day.
					if (!isCycleEndedBefore(e, pivot)) {
						addToMap(dateEvents, CalendarUtils.toDayKey(pivot), e);
					}
				}
			}
				break;
			case EventInfo.CALENDAR_UNIT_YEAR: {
				// A yearly event can only fall in its own month. It is shown when whole years
				// since the event divide evenly by cycleNumber, on the same month and day in the
				// queried year.
				if (month == eMonth) {
					int yearDistance = year - eYear;
					if (yearDistance >= 0 && yearDistance % e.cycleNumber == 0) {
						eDate.set(Calendar.YEAR, year);
						if (!isCycleEndedBefore(e, eDate)) {
							addToMap(dateEvents, CalendarUtils.toDayKey(eDate), e);
						}
					}
				}

			}
				break;
			default:
				break;
			}
		}

		return dateEvents;
	}

	/**
	 * Creates the day's list on first use. Putting it back each time is harmless, and the
	 * LinkedHashMap keeps days in the order they were first added.
	 */
	private static void addToMap(
			final HashMap<String, List<EventInfo>> dateEvents, String key,
			EventInfo e) {
		List<EventInfo> arr = dateEvents.get(key);
		if (arr == null) {
			arr = new ArrayList<EventInfo>();
		}
		arr.add(e);
		dateEvents.put(key, arr);
	}

	/**
	 * 根据从服务器返回的事件列表，更新数据库存储。
	 * 
	 * @param fetchedEvents
	 */
	public void replaceEvents(List<EventInfo> fetchedEvents) {
		// mark uploaded
		for (EventInfo e : fetchedEvents) {
			e.markNeedUpload(false);
		}

		// get not include events
		for (EventInfo e : events) {
			if (!fetchedEvents.contains(e) && e.needUpload()) {
				fetchedEvents.add(e);
			}
		}
		this.events = fetchedEvents;
		eventStore.saveEvents(this.events);
	}

	/**
	 * 同步上传最新事件列表至服务器。
	 */
	public void uploadEvents() {
		final List<EventInfo> pending = eventStore.getPendingUpload();
		// An empty pending list sends no request. The same captured list is marked uploaded in the
		// callback when the request succeeds.
		if (!EmptyCheck.isEmpty(pending)) {
			// Sends the uid and the pending list as the item parameter; the answer carries only a
			// status.
			api.request(new ResultCallback<Data>() {

				@Override
				public void onResult(Result<Data> result) {
					LogUtil.info(CalendarModel.this.toString(),
							"reportCalendarItem result: %s", result);
					if (result.isSuccess()) {
						eventStore.markUploaded(pending);
					}
				}
			}, new TypeReference<Result<Data>>() {
			}, "reportCalItem", "uid", getUid(), "item", pending);
		}
	}

	/**
	 * 从服务器同步获取最新事件列表。
	 */
	public void fetchEvents() {
		// The store changes only when the request succeeds with a non-null item list; a failure
		// leaves local events as they were.
		api.request(new ResultCallback<EventData>() {

			@Override
			public void onResult(Result<EventData> result) {
				LogUtil.info(CalendarModel.this.toString(),
						"getCalendarItem result: %s", result);
				if (result.isSuccess()) {
					if (result.getData() != null
							&& result.getData().item != null) {
						replaceEvents(result.getData().item);
					}
				}
			}
		}, new TypeReference<Result<EventData>>() {
		}, "getCalItem", "uid", getUid());
	}

	/**
	 * 从服务器获取指定名称的星座信息
	 * 
	 * @param constellationName
	 */
	public void fetchConstellation(final String constellationName,
			final ConstellationListener listener) {
		// Nothing happens while the feature is off, and the listener is not called. Entries are
		// kept per day and name, so the server is asked at most once per name per day when the
		// request succeeds. Both the given listener and the NotificationCenter observer receive
		// the result, and neither is called when the request fails.
		if (appState.isConstellationEnabled()) {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			final String today = sdf.format(new Date());
			Constellation cons = constellationStore.get(today,
					constellationName);
			if (cons == null) {
				api.request(new ResultCallback<ConstellationData>() {

					@Override
					public void onResult(Result<ConstellationData> result) {
						if (result.isSuccess()) {
							Constellation consInfo = result.getData().cons;
							// The response carries no name or date, so both are stamped on before
							// saving, which lets the lookup above find it later today.
							consInfo.name = constellationName;
							consInfo.date = today;
							constellationStore.save(consInfo);
							if (listener != null) {
								listener.onConstellationAck(consInfo);
							}
							NotificationCenter.INSTANCE
									.getObserver(ConstellationListener.class)
									.onConstellationAck(consInfo);
						}
					}
				}, new TypeReference<Result<ConstellationData>>() {
				}, "getCons", "cons", constellationName);
			} else {
				if (listener != null) {
					listener.onConstellationAck(cons);
				}
				NotificationCenter.INSTANCE
						.getObserver(ConstellationListener.class).onConstellationAck(cons);
			}

		}
	}

	@Override
	public void onLoginVerify() {
	}

	@Override
	public void onLoginSuccess() {
		// Login success and logout both rebuild the stores for the new uid.
		reloadUserData();
	}

	@Override
	public void onLoginFail(int errCode) {
	}

	@Override
	public void onLogout() {
		reloadUserData();
	}

	/**
	 * 设置用户变化监听。
	 * 
	 * @param listener
	 */
	public void setUserListener(UserChangeListener listener) {
		userListener = listener;
	}

	/**
	 * Runs on a background task. switchUser must come before getAllEvents, so events are read from
	 * the new user's store, and loadEvents must come before fetchEvents, so replaceEvents merges
	 * with this user's pending events. Afterwards the appState change flags are raised and
	 * userListener is told.
	 */
	private void reloadUserData() {
		runAsync(new Runnable() {

			@Override
			public void run() {
				constellationName = PreferenceStore.get(getApplication(),
						getUid(), UserKey.LAST_CONSTELLATION,
						String.class);
				if (constellationName == null) {
					constellationName = "白羊座";
				}
				eventStore.switchUser(getUid());
				checkedEventStore.switchUser(getUid());
				events = eventStore.getAllEvents();
				huangliStore.initTable();
				constellationStore.init();
				adStore.init();
				fetchHolidays();
				prefetchYearHuangli(Calendar.getInstance().get(Calendar.YEAR));
				loadEvents();
				fetchEvents();
				uploadEvents();
				// A new map replaces the old one, so no groupings built for the previous user are
				// reused.
				monthEventCache = new HashMap<String, HashMap<String, List<EventInfo>>>();
				appState.setEventsChanged(true);
				appState.setChecksChanged(true);
				appState.setAdsChanged(true);
				appState.setWeatherChanged(true);
				if (userListener != null) {
					userListener.onUserChanged();
				}
			}
		});
	}

	/**
	 * Read from the global session on each call, so it follows the user as logins change.
	 */
	private static long getUid() {
		return AppModel.INSTANCE.getUserSession().getUid();
	}

	/**
	 * 设置日历点击选择的日期。
	 * 
	 * @param date
	 *            选择的日期。
	 */
	public void setSelectedDate(CalendarDate date) {
		// The stored selection decides which month getSelectedMonthEvents rebuilds after writes;
		// observers receive the date that was passed in.
		selectedDate = new CalendarDate(date);
		NotificationCenter.INSTANCE.getObserver(SelectCalendarListener.class)
				.onSelectCalendarChange(date);
	}

	/**
	 * 获得日历点击选择的日期。
	 * 
	 * @return
	 */
	public CalendarDate getSelectedDate() {
		return selectedDate;
	}

	/**
	 * 获取最近一次设置的星座名称。
	 * 
	 * @return
	 */
	public String getConstellation() {
		return constellationName;
	}

	/**
	 * 设置当前星座名称。
	 * 
	 * @param name
	 */
	public void setConstellation(String name) {
		// Stored under the current uid, which is where reloadUserData reads it back from.
		constellationName = name;
		PreferenceStore.put(getApplication(), getUid(),
				UserKey.LAST_CONSTELLATION, name);
	}

	public void fetchYearHuangli(final int year,
			final YearHuangliListener listener) {
		runAsync(new Runnable() {

			@Override
			public void run() {
				// A year Y gives the eight-digit range Y0101 to Y1231, the same number form
				// fetchHuangli stores on each day.
				long begin = Long.parseLong(year + "0101");
				long end = Long.parseLong(year + "1231");
				List<Huangli> hlArr = huangliStore.getRange(begin, end);
				// Only a null range triggers a request; any list, even an empty one, goes straight
				// to the listener. On a failed or empty response the listener is not called.
				if (hlArr == null) {
					api.request(new ApiRequester.ResultCallback<YearHuangliData>() {

						@Override
						public void onResult(Result<YearHuangliData> result) {
							if (result.isSuccess() && result.getData() != null) {
								List<Huangli> data = result.getData().hl;
								if (!EmptyCheck.isEmpty(data)) {
									huangliStore.saveAll(data);
									if (listener != null) {
										listener.onYearHuangliAck(data);
									}
								}
							}
						}
					}, new TypeReference<Result<YearHuangliData>>() {
					}, "getHuangli", "date", year);
				} else {
					if (listener != null) {
						listener.onYearHuangliAck(hlArr);
					}
				}
			}
		});

	}

	public void prefetchYearHuangli(final int year) {
		runAsync(new Runnable() {

			@Override
			public void run() {
				// Probes one stored day built from (year, 1, 1). If it is missing, the whole year
				// is requested and saved, with no listener to tell.
				CalendarDate date = new CalendarDate(year, 1, 1);
				Huangli huangli = huangliStore.queryByDate(date);
				if (huangli == null) {
					api.request(new ApiRequester.ResultCallback<YearHuangliData>() {

						@Override
						public void onResult(Result<YearHuangliData> result) {
							if (result.isSuccess() && result.getData() != null) {
								List<Huangli> data = result.getData().hl;
								if (!EmptyCheck.isEmpty(data)) {
									huangliStore.saveAll(data);
								}
							}
						}
					}, new TypeReference<Result<YearHuangliData>>() {
					}, "getHuangli", "date", year);
				}
			}
		});
	}

	/**
	 * 获取指定日期的黄历。
	 * 
	 * @param date
	 *            需要获取黄历的日期。
	 * @param listener
	 *            黄历更新回调。
	 */
	public void fetchHuangli(final CalendarDate date,
			final HuangliListener listener) {
		// Nothing happens while the feature is off. On a miss the listener is called up to twice:
		// first with null so the caller can show an empty state, then with the single-day result,
		// or null again if the request fails. The year prefetch runs alongside the single-day
		// request.
		if (appState.isHuangliEnabled()) {
			Huangli huangli = huangliStore.queryByDate(date);
			final SimpleDateFormat sm = new SimpleDateFormat("yyyyMMdd");
			final String dateString = sm.format(date.getTime());
			if (huangli != null) {
				if (listener != null) {
					listener.onHuangliAck(huangli, date);
				}
			} else {
				prefetchYearHuangli(date.get(Calendar.YEAR));
				listener.onHuangliAck(null, date);
				api.request(new ApiRequester.ResultCallback<HuangliData>() {

					@Override
					public void onResult(Result<HuangliData> result) {
						if (result.isSuccess() && result.getData() != null) {
							Huangli huangli = result.getData().hl;
							if (huangli != null) {
								// Stamps the record with the requested day as an eight-digit
								// number before saving it.
								huangli.date = Long.parseLong(date.toDateString());
								huangliStore.save(huangli);
								if (listener != null) {
									listener.onHuangliAck(huangli, date);
								}
							}
						} else {
							listener.onHuangliAck(null, date);
						}
					}
				}, new TypeReference<Result<HuangliData>>() {
				}, "getHuangli", "date", dateString);
			}
		}

	}

	public void fetchHolidays() {
		// check cache first
		HashMap<String, Integer> holidays = PreferenceStore
				.get(getApplication(), CacheKey.HOLIDAIES,
						new TypeReference<HashMap<String, Integer>>() {
						});
		// A cached map that holds days of the current year (keys are yyyyMMdd) is used as is and
		// the server is not asked. Otherwise the current year is requested.
		String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		boolean cachedThisYear = false;
		if (!EmptyCheck.isEmpty(holidays)) {
			for (String day : holidays.keySet()) {
				// A single key from this year is enough, though every key is still visited.
				cachedThisYear |= day.startsWith(thisYear);
			}
		}
		if (cachedThisYear) {
			CalendarUtils.setHolidays(holidays);
			return;
		}
		// fetch from server
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Only a non-empty map replaces the holidays held by CalendarUtils and the cache; a
		// failure leaves both unchanged.
		api.request(new ApiRequester.ResultCallback<HolidayData>() {

			@Override
			public void onResult(Result<HolidayData> result) {
				if (result.isSuccess() && result.getData() != null) {
					HashMap<String, Integer> data = result.getData().day;
					if (!EmptyCheck.isEmpty(data)) {
						CalendarUtils.setHolidays(data);
						PreferenceStore.put(getApplication(),
								CacheKey.HOLIDAIES, data);
					}
				}
			}
		}, new TypeReference<Result<HolidayData>>() {
		}, "getHoliday", "year", year);
	}

	/**
	 * 异步刷新广告数据。
	 * 
	 */
	public void fetchAds(final AdsListener listener) {
		// Nothing happens while ads are off. The work runs on a background task. Both the given
		// listener and the NotificationCenter observer receive a list, empty when there is
		// nothing, on every path except a failed request whose stored fallback finds today's ads,
		// where both still receive them.
		if (appState.isAdsEnabled()) {
			runAsync(new Runnable() {

				@Override
				public void run() {
					final Date now = new Date();
					Long lastUpdateLong = PreferenceStore.get(
							getApplication(), CacheKey.ADS_LAST_UPDATE_MILLI,
							Long.class);
					// A missing timestamp counts as 0, which always falls outside the window and
					// forces a request.
					long lastUpdateMilli = lastUpdateLong != null ? lastUpdateLong
							: 0;
					// Example: a last update 10 minutes ago gives last + 30 min > now, so today's
					// stored ads are used.
					if (lastUpdateMilli + 30 * 60 * 1000 > now.getTime()) {
						// 离上次更新不足30分钟，从数据库中读取
						final SimpleDateFormat sm = new SimpleDateFormat(
								"yyyyMMdd");
						String dateString = sm.format(new Date());
						List<CalendarAds> adsList = adStore.queryByTime(dateString);

						if (!EmptyCheck.isEmpty(adsList)) {
							filterOutSavedAds(adsList);
							if (listener != null) {
								listener.onAdsAck(adsList);
							}
							NotificationCenter.INSTANCE.getObserver(AdsListener.class)
									.onAdsAck(adsList);
						} else {
							if (listener != null) {
								listener.onAdsAck(new ArrayList<CalendarAds>());
							}
							NotificationCenter.INSTANCE.getObserver(AdsListener.class)
									.onAdsAck(new ArrayList<CalendarAds>());
						}
					} else {
						// 离上次更新超过30分钟，向服务器获取数据。
						api.request(new ApiRequester.ResultCallback<CalendarAdsData>() {

							@Override
							public void onResult(Result<CalendarAdsData> result) {
								if (result.isSuccess() && result.getData() != null) {
									List<CalendarAds> data = result.getData().ad;
									if (data != null) {
										// The full list is stored before filtering, so the store
										// keeps ads that this answer leaves out.
										adStore.saveAll(data);
										filterOutSavedAds(data);
										NotificationCenter.INSTANCE
												.getObserver(AdsListener.class)
												.onAdsAck(data);
										if (listener != null) {
											listener.onAdsAck(data);
										}
										// The update time is recorded only when the server
										// returned a list, so a null list lets the next call ask
										// again.
										PreferenceStore.put(
												getApplication(),
												CacheKey.ADS_LAST_UPDATE_MILLI,
												now.getTime());
									} else {
										if (listener != null) {
											listener.onAdsAck(new ArrayList<CalendarAds>());
										}
										NotificationCenter.INSTANCE
												.getObserver(AdsListener.class)
												.onAdsAck(new ArrayList<CalendarAds>());
									}
								} else {
									// A failed request falls back to today's stored ads, as inside
									// the 30-minute window.
									final SimpleDateFormat sm = new SimpleDateFormat(
											"yyyyMMdd");
									String dateString = sm.format(new Date());
									List<CalendarAds> adsList = adStore
											.queryByTime(dateString);
									if (!EmptyCheck.isEmpty(adsList)) {
										filterOutSavedAds(adsList);
										if (listener != null) {
											listener.onAdsAck(adsList);
										}
										NotificationCenter.INSTANCE
												.getObserver(AdsListener.class)
												.onAdsAck(adsList);
									} else {
										if (listener != null) {
											listener.onAdsAck(new ArrayList<CalendarAds>());
										}
										NotificationCenter.INSTANCE
												.getObserver(AdsListener.class)
												.onAdsAck(new ArrayList<CalendarAds>());
									}
								}
							}
						}, new TypeReference<Result<CalendarAdsData>>() {
						}, "getCalAd", "uid", getUid());
					}
				}
			});

		}
	}

	public void refreshAds() {
		fetchAds(null);
	}

	/**
	 * Drops, in place, each ad whose id matches a stored event's pid, so ads already saved as
	 * events are not offered again. The list must support removal through its iterator.
	 */
	private void filterOutSavedAds(List<CalendarAds> adsList) {
		Iterator<CalendarAds> iter = adsList.iterator();
		while (iter.hasNext()) {
			CalendarAds ad = iter.next();
			EventInfo e = eventStore.getEventByPid(ad.id);
			if (e != null) {
				iter.remove();
			}
		}
	}

	/**
	 * 根据id从本地获取相应广告。
	 * 
	 * @param id
	 *            服务器唯一标识id
	 * @return
	 */
	public CalendarAds getAd(int id) {
		return adStore.queryById(id);
	}

	/**
	 * A check is kept per event milli and per date string, so each occurrence of a repeating event
	 * is checked on its own.
	 */
	public boolean isEventChecked(EventInfo event, String queryDate) {
		return checkedEventStore.getEvent(event.milli, queryDate) != null;
	}

	/**
	 * Flips the stored check for that event and date and returns the new state.
	 */
	public CheckState toggleChecked(EventInfo event, String queryDate) {
		CheckedEvent checkedEvent = new CheckedEvent(event.milli, queryDate);
		final CheckState status;
		if (isEventChecked(event, queryDate)) {
			checkedEventStore.deleteEvent(checkedEvent.milli,
					checkedEvent.remindDate);
			status = CheckState.UNCHECKED;
		} else {
			checkedEventStore.save(checkedEvent);
			status = CheckState.CHECKED;
		}
		return status;
	}

	public void setWeatherListener(WeatherListener listener) {
		weatherListener = listener;
	}

	public void setWeatherRegularListener(WeatherRegularListener listener) {
		weatherRegularListener = listener;
	}

	/**
	 * 获取天气缓存数据
	 * 
	 * @return
	 */
	public Weather getCachedWeather() {
		// Returns null while weather is off or nothing is cached. Only the fields below are read
		// from the cached map; the stored temp_max and temp_min keys feed maxTemp and minTemp.
		if (!appState.isWeatherEnabled()) {
			return null;
		}
		Weather w = new Weather();
		HashMap<String, String> weatherMap = PreferenceStore.get(
				getApplication(), CacheKey.WEATHER,
				new TypeReference<HashMap<String, String>>() {
				});
		if (!EmptyCheck.isEmpty(weatherMap)) {
			w.aqi = weatherMap.get("aqi");
			w.city = weatherMap.get("city");
			w.description = weatherMap.get("description");
			w.nextDayDescription = weatherMap.get("nextDayDescription");
			w.icon = weatherMap.get("icon");
			w.temp = weatherMap.get("temp");
			w.maxTemp = weatherMap.get("temp_max");
			w.minTemp = weatherMap.get("temp_min");
		} else {
			w = null;
		}
		return w;
	}

	/**
	 * 获取天气数据。
	 * 
	 * @param city
	 *            城市名称。
	 * @param forceFetch
	 *            是否强制从服务器获取数据。
	 * @param listener
	 *            数据获取回调。
	 */
	public void fetchWeather(String city, final boolean forceFetch,
			final WeatherListener listener) {
		if (!appState.isWeatherEnabled()) {
			return;
		}
		boolean hasCache = false;
		// With no city given, the cached city is used. A missing cache or cached city falls back
		// to the default city and forces a request. With a cached city and forceFetch false, no
		// request is made and listeners are answered from the cache.
		if (EmptyCheck.isEmpty(city)) {
			hasCache = true;
			HashMap<String, String> weatherMap = PreferenceStore.get(
					AppModel.INSTANCE.getContext(), CacheKey.WEATHER,
					new TypeReference<HashMap<String, String>>() {
					});
			if (EmptyCheck.isEmpty(weatherMap) || weatherMap == null) {
				city = "广州";
				hasCache = false;
			} else {
				if (EmptyCheck.isEmpty(weatherMap.get("city"))) {
					city = "广州";
					hasCache = false;
				} else {
					if (forceFetch) {
						city = weatherMap.get("city");
					} else {
						city = null;
					}
				}
			}
		}

		// A request goes out when there is no cache or when forceFetch is true; an explicit city
		// always counts as no cache. When both a cache and a request apply, listeners are called
		// twice: once now and again when the response arrives.
		if (!hasCache || forceFetch) {
			// A final copy is needed for the callback, since city is reassigned above.
			final String cityName = city;
			api.request(new ApiRequester.ResultCallback<WeatherData.WeatherDetailData>() {

				@Override
				public void onResult(Result<WeatherData.WeatherDetailData> result) {
					// A failed request caches nothing, calls no listener and leaves
					// lastWeatherUpdate unchanged.
					if (result.isSuccess() && result.getData() != null) {
						// 本次成功获取到数据
						WeatherData.WeatherDetailData data = result.getData();
						String resultPM25 = data.pm25;
						String resultWeather = data.weather;
						String forecast = data.forecast;
						String desc = null;
						String icon = null;
						// These defaults stay whenever a part is missing or fails to parse, so the
						// cache can hold "0" or null for that part.
						float temp_min = 0;
						float temp_max = 0;
						float next_temp_min = 0;
						float next_temp_max = 0;
						float next2_temp_min = 0;
						float next2_temp_max = 0;
						float next3_temp_min = 0;
						float next3_temp_max = 0;
						float next4_temp_min = 0;
						float next4_temp_max = 0;
						float next5_temp_min = 0;
						float next5_temp_max = 0;
						float temp = 0;
						int humi = 0;
						float winddeg = 0;
						float windspeed = 0;
						int aqi = 0;
						int pm25 = 0;
						long dt = 0;
						String next_desc = null;
						String next_icon = null;
						long dt2 = 0;
						String next2_desc = null;
						String next2_icon = null;
						long dt3 = 0;
						String next3_desc = null;
						String next3_icon = null;
						long dt4 = 0;
						String next4_desc = null;
						String next4_icon = null;
						long dt5 = 0;
						String next5_desc = null;
						String next5_icon = null;
						String curcity = null;

						// The three parts are parsed in separate try blocks, so a failure in one
						// is logged and the others are still read.
						try {
							// 解析PM2.5数据
							try {
								if (!EmptyCheck.isEmpty(resultPM25)) {
									ObjectMapper mapper = new ObjectMapper();
									PM25Data pmData = mapper.readValue(
											resultPM25,
											new TypeReference<PM25Data>() {
											});
									aqi = pmData.aqi;
									pm25 = pmData.pm2_5;
									// The cached city comes from the PM2.5 answer, or from
									// WEATHER_CURCITY when there is none. If that parse fails the
									// city stays null, and a later call without a city then falls
									// back to the default city.
									curcity = pmData.area;
								} else {
									curcity = PreferenceStore.get(getApplication(),
											CacheKey.WEATHER_CURCITY,
											String.class);
								}
							} catch (Exception e) {
								LogUtil.info(this, "PM2.5Data parse error:" + e);
							}

							// 解析天气数据
							try {
								if (!EmptyCheck.isEmpty(resultWeather)) {
									ObjectMapper mapper = new ObjectMapper();
									WeatherTodayData weatherData = mapper
											.readValue(
													resultWeather,
													new TypeReference<WeatherTodayData>() {
													});
									desc = weatherData.weather.get(0).description;
									icon = weatherData.weather.get(0).icon;
									temp = weatherData.main.temp;
									humi = weatherData.main.humidity;
									winddeg = weatherData.wind.deg;
									windspeed = weatherData.wind.speed;
								}
							} catch (Exception e) {
								LogUtil.info(this, "Weather parse error:" + e);
							}

							// 解析天气预报数据
							try {
								ObjectMapper mapper = new ObjectMapper();
								WeatherForecastData forecastData = mapper
										.readValue(
												forecast,
												new TypeReference<WeatherForecastData>() {
												});
								// Forecast entry 0 gives today's range and entries 1 to 5 the next
								// five days. A shorter list throws partway, keeping the days read
								// so far and leaving the rest at their defaults.
								temp_max = forecastData.list.get(0).temp.max;
								temp_min = forecastData.list.get(0).temp.min;

								dt = forecastData.list.get(1).dt;
								next_desc = forecastData.list.get(1).weather
										.get(0).description;
								next_icon = forecastData.list.get(1).weather
										.get(0).icon;
								next_temp_min = forecastData.list.get(1).temp.min;
								next_temp_max = forecastData.list.get(1).temp.max;

								dt2 = forecastData.list.get(2).dt;
								next2_desc = forecastData.list.get(2).weather
										.get(0).description;
								next2_icon = forecastData.list.get(2).weather
										.get(0).icon;
								next2_temp_min = forecastData.list.get(2).temp.min;
								next2_temp_max = forecastData.list.get(2).temp.max;

								dt3 = forecastData.list.get(3).dt;
								next3_desc = forecastData.list.get(3).weather
										.get(0).description;
								next3_icon = forecastData.list.get(3).weather
										.get(0).icon;
								next3_temp_min = forecastData.list.get(3).temp.min;
								next3_temp_max = forecastData.list.get(3).temp.max;

								dt4 = forecastData.list.get(4).dt;
								next4_desc = forecastData.list.get(4).weather
										.get(0).description;
								next4_icon = forecastData.list.get(4).weather
										.get(0).icon;
								next4_temp_min = forecastData.list.get(4).temp.min;
								next4_temp_max = forecastData.list.get(4).temp.max;

								dt5 = forecastData.list.get(5).dt;
								next5_desc = forecastData.list.get(5).weather
										.get(0).description;
								next5_icon = forecastData.list.get(5).weather
										.get(0).icon;
								next5_temp_min = forecastData.list.get(5).temp.min;
								next5_temp_max = forecastData.list.get(5).temp.max;
							} catch (Exception e) {
								LogUtil.info(this, "Forecast parse error:" + e);
							}

						} catch (Exception e) {
							LogUtil.info(this, "Data get error:" + e);
						}

						// Every value is stored as a string, with the keys that getCachedWeather
						// and the null-city path above read back.
						HashMap<String, String> weatherMapCache = new HashMap<String, String>();
						weatherMapCache.put("description", desc);
						weatherMapCache.put("icon", icon);
						weatherMapCache.put("aqi", String.valueOf(aqi));
						weatherMapCache.put("city", curcity);
						weatherMapCache.put("pm25", String.valueOf(pm25));
						weatherMapCache.put("temp", String.valueOf(temp));
						weatherMapCache
								.put("temp_min", String.valueOf(temp_min));
						weatherMapCache
								.put("temp_max", String.valueOf(temp_max));
						weatherMapCache
								.put("humidity", String.valueOf(humi));
						weatherMapCache.put("windSpeed",
								String.valueOf(windspeed));
						weatherMapCache.put("windDegree",
								String.valueOf(winddeg));
						weatherMapCache.put("dt", String.valueOf(dt));
						weatherMapCache.put("nextDayDescription", next_desc);
						weatherMapCache.put("nextDayIcon", next_icon);
						weatherMapCache.put("nextDayTemp_min",
								String.valueOf(next_temp_min));
						weatherMapCache.put("nextDayTemp_max",
								String.valueOf(next_temp_max));

						weatherMapCache.put("dt2", String.valueOf(dt2));
						weatherMapCache.put("next2DayDescription", next2_desc);
						weatherMapCache.put("next2DayIcon", next2_icon);
						weatherMapCache.put("next2DayTemp_min",
								String.valueOf(next2_temp_min));
						weatherMapCache.put("next2DayTemp_max",
								String.valueOf(next2_temp_max));

						weatherMapCache.put("dt3", String.valueOf(dt3));
						weatherMapCache.put("next3DayDescription", next3_desc);
						weatherMapCache.put("next3DayIcon", next3_icon);
						weatherMapCache.put("next3DayTemp_min",
								String.valueOf(next3_temp_min));
						weatherMapCache.put("next3DayTemp_max",
								String.valueOf(next3_temp_max));

						weatherMapCache.put("dt4", String.valueOf(dt4));
						weatherMapCache.put("next4DayDescription", next4_desc);
						weatherMapCache.put("next4DayIcon", next4_icon);
						weatherMapCache.put("next4DayTemp_min",
								String.valueOf(next4_temp_min));
						weatherMapCache.put("next4DayTemp_max",
								String.valueOf(next4_temp_max));

						weatherMapCache.put("dt5", String.valueOf(dt5));
						weatherMapCache.put("next5DayDescription", next5_desc);
						weatherMapCache.put("next5DayIcon", next5_icon);
						weatherMapCache.put("next5DayTemp_min",
								String.valueOf(next5_temp_min));
						weatherMapCache.put("next5DayTemp_max",
								String.valueOf(next5_temp_max));

						// The whole cached map is replaced, so keys from an older response do not
						// survive.
						PreferenceStore.put(
								getApplication(),
								CacheKey.WEATHER, weatherMapCache);

						// All three listeners run only after the cache is written, so each can
						// read the new values through getCachedWeather.
						if (weatherListener != null) {
							weatherListener.onWeatherAck();
						}
						if (listener != null) {
							listener.onWeatherAck();
						}

						if (weatherRegularListener != null) {
							weatherRegularListener.onWeatherRegularAck();
						}
						lastWeatherUpdate = System.currentTimeMillis();
					}
				}
			}, new TypeReference<Result<WeatherData.WeatherDetailData>>() {
			}, "getWeather", "city", cityName);
		}

		if (hasCache) {
			if (weatherListener != null) {
				weatherListener.onWeatherAck();
			}
			if (listener != null) {
				listener.onWeatherAck();
			}
		}

	}

	/**
	 * Same as the three-argument form with no per-call listener.
	 */
	public void fetchWeather(String city, final boolean forceFetch) {
		fetchWeather(city, forceFetch, null);
	}

	public void fetchNews() {
		// A missing stored value makes longValue throw, and that is caught, leaving 0, which
		// always requests.
		long lastFetch = 0L;
		try {
			lastFetch = PreferenceStore.get(AppModel.INSTANCE.getContext(),
					CacheKey.FETCH_NEWS_LAST, Long.class).longValue();
		} catch (Exception e) {
		}
		// The request is skipped when the stored fetch time falls on today's date.
		if (lastFetch != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastFetch);
			// year * 1000 + day of year gives one number per calendar day, such as Y*1000 + 45 for
			// the 45th day of year Y, since the day of year never exceeds 366.
			int date = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
			Calendar now = Calendar.getInstance();
			int currDate = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
			if (date == currDate) {
				return;
			}
		}

		// Sends the previous fetch time, or 0 on a first fetch.
		api.request(new ResultCallback<NewsData>() {

			@Override
			public void onResult(Result<NewsData> result) {
				if (result.isSuccess() && result.getData() != null) {
					List<News> data = result.getData().news;
					if (data != null) {
						List<News> cacheList = new ArrayList<News>() {
						};

						// If reading the cache throws, cacheList stays the empty list made above;
						// if nothing is cached, it becomes null and no top-up happens.
						try {
							cacheList = PreferenceStore.get(
									getApplication(), CacheKey.DAILY_NEWS,
									new TypeReference<List<News>>() {
									});
						} catch (Exception e) {
							LogUtil.error("queryNews preference get DAILY_NEWS",
									"error");
						}

						// Keeps at most 100 items. Example: 60 new items and 70 cached ones give
						// the 60 followed by the first 40 cached. More than 100 new items are cut
						// to the first 100. No duplicates are removed.
						if (data.size() > 100) {
							data = data.subList(0, 100);
						} else if (data.size() < 100 && cacheList != null) {
							int i = 0;
							while (i < cacheList.size() && data.size() < 100) {
								data.add(cacheList.get(i));
								i++;
							}
						}
						// The fetch time is stored only after a news list arrives, so a failed
						// request is retried on the next call the same day.
						PreferenceStore.put(getApplication(), CacheKey.DAILY_NEWS, data);
						PreferenceStore.put(getApplication(),
								CacheKey.FETCH_NEWS_LAST, Calendar
										.getInstance().getTimeInMillis());
					}
				}
			}
		}, new TypeReference<Result<NewsData>>() {
		}, "getNews", "time", lastFetch);

	}

	/**
	 * Milliseconds since the last successful weather response, or since construction when none has
	 * arrived yet.
	 */
	public long getElapsedMillis() {
		elapsedMillis = System.currentTimeMillis() - lastWeatherUpdate;
		return elapsedMillis;
	}
}
