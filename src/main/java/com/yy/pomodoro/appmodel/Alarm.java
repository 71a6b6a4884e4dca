/*
 * Keeps a single wake-up alarm set for whichever comes first: a habit punch time or a calendar
 * event reminder. It also reacts when that alarm fires. scheduleNextAlarm gets the earliest
 * candidate from findNextHabit and from findNextEventTime, picks the sooner one, and packs it into
 * a broadcast Intent with Type 0 (habit), 1 (events) or 2 (both) before registering it as an
 * RTC_WAKEUP alarm. AlarmBroadcastReceiver handles the fired Intent by Type and then calls
 * scheduleNextAlarm again, so each firing sets up the next one; BootBroadcastReceiver restarts the
 * chain after a reboot. The static context, AlarmManager, pending alarm and event list are shared
 * by every method, so initialize must run before any scheduling, sound or notification call.
 */
package com.yy.pomodoro.appmodel;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.domain.EventInfo;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.NotificationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Alarm {
	/**
	 * Set only by initialize; used to build Intents, create MediaPlayers and read string
	 * resources.
	 */
	private static Context appContext = null;
	private static AlarmManager alarmManager = null;
	/**
	 * The PendingIntent from the latest scheduling, kept so cancelAlarm can cancel it. Each
	 * schedule uses the same action, component and request code 0, so the system hands back the
	 * same PendingIntent with updated extras, and setting it again replaces the earlier alarm.
	 */
	private static PendingIntent pendingAlarm = null;
	private static MediaPlayer player = null;
	/**
	 * Written by handleHabitIntent from the fired Intent's TypeId and CreateTime extras.
	 */
	public static int lastTypeId = 0;
	public static long lastCreateTime = 0;
	/**
	 * Holds every event whose reminder falls on the chosen earliest minute; it is sent as the
	 * Serializable "event" extra.
	 */
	private static List<EventInfo> eventList = new ArrayList<>();

	/**
	 * Stores the context and schedules straight away, so an alarm exists as soon as the app model
	 * is ready.
	 */
	public static void initialize(Context context) {
		appContext = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		scheduleNextAlarm();
	}

	/**
	 * Works out the nearest habit or event time and sets one exact wake-up alarm for it. When
	 * neither exists, no alarm is set and pendingAlarm keeps its earlier value. Any exception is
	 * only logged.
	 */
	public static void scheduleNextAlarm() {
		try {
			Intent intent = new Intent(appContext, AlarmBroadcastReceiver.class);
			intent.setAction("android.yy.pomodoro.ALARM_RECEIVED");

			HabitAlarmTime habitTime = findNextHabit();
			// Cleared here because findNextEventTime clears the list only when it finds a strictly
			// earlier reminder; with no events at all the list stays empty. The result is -1 when
			// no future reminder exists.
			eventList.clear();
			long eventTime = findNextEventTime(eventList);
			if (habitTime != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				int nowWeekDay = cal.get(Calendar.DAY_OF_WEEK);
				int nowHour = cal.get(Calendar.HOUR_OF_DAY);
				int nowMin = cal.get(Calendar.MINUTE);
				// Today's date is kept and only the time of day is replaced. For a nextDay habit
				// the hour is 24, which a lenient Calendar rolls to 00:00 of the next day.
				cal.set(Calendar.DAY_OF_WEEK, nowWeekDay);
				cal.set(Calendar.HOUR_OF_DAY, habitTime.hour);
				cal.set(Calendar.MINUTE, habitTime.minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long time = cal.getTimeInMillis();
				Log.e(Alarm.class.getSimpleName(),String.valueOf(time));
				// Offsets are whole days of 86,400,000 ms computed in int. The largest multiplier
				// any branch yields is 7, about 6.05e8, which stays below Integer.MAX_VALUE.
				if (habitTime.weekday < nowWeekDay) {
					// advance one week
					time += (habitTime.weekday + 7 - nowWeekDay)
							* (24 * 3600 * 1000);
				} else if (habitTime.weekday == nowWeekDay) {
					// Same weekday: if the habit minute is at or before now, it moves a full week
					// ahead, since (w + 7 - w) is 7. A 24:00 habit always compares later than now,
					// so it never moves.
					if (compareTime(habitTime.hour, habitTime.minute, nowHour,
							nowMin) <= 0) {
						time += (habitTime.weekday + 7 - nowWeekDay)
								* (24 * 3600 * 1000);
					}
				} else {
					// Later weekday this week, e.g. habit on Saturday (7) with today Thursday (5)
					// adds 2 days.
					time += (habitTime.weekday - nowWeekDay)
							* (24 * 3600 * 1000);
				}
				Log.e(Alarm.class.getSimpleName(),"habit time：" + time + ", event time：" + eventTime);
				Log.e(Alarm.class.getSimpleName(),(time - System.currentTimeMillis()) + ", " + (eventTime - System.currentTimeMillis()));
				LogUtil.info("", "alarm set, habit or event punch time");
				// An event strictly earlier than the habit wins: only event extras are sent and
				// the alarm uses the event time.
				if (eventTime != -1 && eventTime < time) {// 大于监听事件时
					intent.putExtra("Type", 1);
					intent.putExtra("Time", eventTime);
					intent.putExtra("event", (Serializable) eventList);
					time = eventTime;
				} else if (eventTime == time) {
					// Exact tie: Type 2 carries both the event list and the habit extras, and the
					// receiver runs both handlers.
					intent.putExtra("Type", 2);
					intent.putExtra("Time", time);
					intent.putExtra("event", (Serializable) eventList);
					intent.putExtra("RingId",
							habitTime.ringId);
					intent.putExtra("TypeId",
							habitTime.typeId);
					intent.putExtra("CreateTime",
							habitTime.createTimeMilli);
					intent.putExtra("OverTime",
							habitTime.nextDay);
					time = eventTime;
				} else {
					// Habit only. This branch also covers eventTime -1, since -1 never equals the
					// computed habit time.
					intent.putExtra("Type", 0);
					intent.putExtra("Time", time);
					intent.putExtra("RingId", habitTime.ringId);
					intent.putExtra("TypeId",
							habitTime.typeId);
					intent.putExtra("CreateTime",
							habitTime.createTimeMilli);
					intent.putExtra("OverTime",
							habitTime.nextDay);
				}
				pendingAlarm = PendingIntent.getBroadcast(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// From KitKat on, set() may be delayed and batched by the system, so setExact is
				// used there to fire at the exact millisecond.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, time,
							pendingAlarm);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, time,
							pendingAlarm);
				}
			} else if (eventTime != -1) {
				// No habit is scheduled, so the event reminder alone is set, with Type 1.
				intent.putExtra("Type", 1);
				intent.putExtra("Time", eventTime);
				intent.putExtra("event", (Serializable) eventList);
				Log.v("alarm", "event remind:" + eventTime);
				pendingAlarm = PendingIntent.getBroadcast(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, eventTime,
							pendingAlarm);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, eventTime,
							pendingAlarm);
				}

			}

		} catch (Exception e) {
			Log.e("Alarm", e.getMessage());
		}
	}

	/**
	 * Does nothing until scheduleNextAlarm has created a PendingIntent since initialize.
	 */
	public static void cancelAlarm() {
		if (alarmManager != null && pendingAlarm != null) {
			alarmManager.cancel(pendingAlarm);
		}
	}

	/**
	 * Returns the soonest upcoming occurrence among habits that have both a time and a week, or
	 * null if there are none. Each habit's next occurrence comes from createHabitAlarmTime and is
	 * ranked by HabitAlarmTime.compareTo. On a tie the habit found first is kept, because only a
	 * strictly greater result replaces it.
	 */
	private static HabitAlarmTime findNextHabit() {
		HabitAlarmTime earliestTime = null;
		for (UserHabit habit : AppModel.INSTANCE.getHabitManager().getHabits()) {
			if (EmptyCheck.isEmpty(habit.time)
					|| EmptyCheck.isEmpty(habit.week)) {
				continue;
			}

			if (earliestTime == null) {
				earliestTime = createHabitAlarmTime(habit);
				continue;
			}

			HabitAlarmTime newTime = createHabitAlarmTime(habit);
			if (earliestTime.compareTo(newTime) > 0) {
				earliestTime = newTime;
			}
		}
		LogUtil.info(Alarm.class.getSimpleName(), "next habit alarm time:%s", earliestTime);
		return earliestTime;
	}

	/**
	 * Returns the epoch millis of the earliest reminder strictly after the current minute, or -1.
	 * It fills the list with every event reminding at that same minute. A reminder is the event
	 * time minus remindNumber remind units. initCal is now with seconds removed, so a reminder
	 * inside the current minute counts as equal, not later, and is skipped.
	 */
	private static long findNextEventTime(List<EventInfo> eventList) {
		Calendar initCal = Calendar.getInstance();
		Calendar nextRemindTime = Calendar.getInstance();
		Calendar remindTime = null;
		initCal.set(Calendar.SECOND, 0);
		initCal.set(Calendar.MILLISECOND, 0);
		List<EventInfo> eventListTemp = AppModel.INSTANCE.getCalendarModel().loadEvents();
		if (eventListTemp != null && eventListTemp.size() > 0) {
			for (EventInfo eventInfo : eventListTemp) {
				// Events with no remind unit never produce a reminder.
				if (eventInfo.remindUnit == EventInfo.CALENDAR_UNIT_NONE) {
					continue;
				}
				nextRemindTime.setTimeInMillis(eventInfo.time);
				nextRemindTime.set(Calendar.SECOND, 0);
				nextRemindTime.set(Calendar.MILLISECOND, 0);
				// One-off event: subtract the lead time once. For example, an event at 10:00 with
				// 15 minutes gives 09:45.
				if (eventInfo.cycleUnit == EventInfo.CALENDAR_UNIT_NONE) {// 非周期时，一次事件
					switch (eventInfo.remindUnit) {
					case EventInfo.CALENDAR_UNIT_MINUTE:
						nextRemindTime.add(Calendar.MINUTE,
								-eventInfo.remindNumber);
						break;
					case EventInfo.CALENDAR_UNIT_HOUR:
						nextRemindTime.add(Calendar.HOUR_OF_DAY,
								-eventInfo.remindNumber);
						break;
					case EventInfo.CALENDAR_UNIT_DAY:
						// Days are subtracted here as fixed 86,400,000 ms blocks, while the
						// repeating branch below subtracts calendar days.
						nextRemindTime.setTimeInMillis(nextRemindTime
								.getTimeInMillis()
								- eventInfo.remindNumber
								* 86400000L);
						break;
					case EventInfo.CALENDAR_UNIT_WEEK:
						nextRemindTime.add(Calendar.DAY_OF_MONTH, -eventInfo.remindNumber * 7);// 周
						break;
					}
					// An equal time appends to the list. An earlier time clears the list first, so
					// the list only ever holds events for the current best minute.
					if (nextRemindTime.compareTo(initCal) > 0) {// 时间为将来的
						if (remindTime == null
								|| nextRemindTime.compareTo(remindTime) <= 0) {// 同一时间有
							if (remindTime == null
									|| nextRemindTime.compareTo(remindTime) < 0) {
								eventList.clear();
							}
							eventList.add(eventInfo);
							remindTime = nextRemindTime;
							// A fresh Calendar is needed because remindTime now refers to the old
							// object, and reusing it would change the stored best time.
							nextRemindTime = Calendar.getInstance();
						}
					}
				} else if (eventInfo.cycleUnit != EventInfo.CALENDAR_UNIT_NONE) {// 周期性重复提醒
					// Repeating event: the lead time is applied to the first occurrence. Later
					// occurrences are stepped from there, so every repeat keeps the same lead.
					switch (eventInfo.remindUnit) {
					case EventInfo.CALENDAR_UNIT_MINUTE:// 分钟
						nextRemindTime.add(Calendar.MINUTE,
								-eventInfo.remindNumber);
						break;
					case EventInfo.CALENDAR_UNIT_HOUR:// 小时
						nextRemindTime.add(Calendar.HOUR_OF_DAY,
								-eventInfo.remindNumber);
						break;
					case EventInfo.CALENDAR_UNIT_DAY:// 天
						nextRemindTime.add(Calendar.DAY_OF_MONTH,
								-eventInfo.remindNumber);
						break;
					case EventInfo.CALENDAR_UNIT_WEEK:// 周
						nextRemindTime.add(Calendar.DAY_OF_MONTH,
								-eventInfo.remindNumber * 7);
						break;
					}

					// 循环，找到可设置的最小的一个时间
					boolean isFinish = false;
					// The first occurrence's day of month is kept for restoring 31st-of-month
					// repeats below.
					int orgDay = nextRemindTime.get(Calendar.DAY_OF_MONTH);
					// Pass 0 tests the first occurrence as it is; each later pass steps one cycle
					// from the previous one. The loop stops at the first future occurrence or when
					// the cycle end is passed.
					for (int i = 0; !isFinish && i < Integer.MAX_VALUE; i++) {
						switch (eventInfo.cycleUnit) {
						case EventInfo.CALENDAR_UNIT_DAY:// 天
							nextRemindTime.add(Calendar.DAY_OF_MONTH, i == 0 ? 0
									: eventInfo.cycleNumber);
							break;
						case EventInfo.CALENDAR_UNIT_WEEK:// 周
							if (i != 0) {
								nextRemindTime
										.setTimeInMillis(nextRemindTime
												.getTimeInMillis()
												+ eventInfo.cycleNumber
												* 604800000L);
							}
							break;
						case EventInfo.CALENDAR_UNIT_MONTH:// 月
							nextRemindTime.add(Calendar.MONTH, i == 0 ? 0
									: eventInfo.cycleNumber);
							// Calendar.add clamps to the last day of a shorter month, and later
							// steps start from that clamped day. Restoring 31 fixes this: Jan 31
							// goes to Feb 28, then Mar 28 is set back to Mar 31.
							if (orgDay == 31) {

								int month = nextRemindTime
										.get(Calendar.MONTH) + 1;
								if (month == 1 || month == 3 || month == 5
										|| month == 7 || month == 8
										|| month == 10 || month == 12) {
									// 31天的月份恢复为31号
									nextRemindTime.set(Calendar.DAY_OF_MONTH,
											orgDay);
								}
							}
							break;
						case EventInfo.CALENDAR_UNIT_YEAR:// 年
							nextRemindTime.add(Calendar.YEAR, i == 0 ? 0
									: eventInfo.cycleNumber);
							break;
						}

						// A cycleEnd of -1 means the event repeats with no end. Only year, month
						// and day are compared, so an occurrence on the end day itself still
						// counts.
						if (eventInfo.cycleEnd != -1) {
							Calendar calendartemp = Calendar.getInstance();
							calendartemp.setTimeInMillis(eventInfo.cycleEnd);
							if (nextRemindTime.get(Calendar.YEAR) > calendartemp
									.get(Calendar.YEAR)
									|| nextRemindTime.get(Calendar.YEAR) == calendartemp
											.get(Calendar.YEAR)
									&& (nextRemindTime.get(Calendar.MONTH) > calendartemp
											.get(Calendar.MONTH) || nextRemindTime
											.get(Calendar.MONTH) == calendartemp
											.get(Calendar.MONTH)
											&& nextRemindTime
													.get(Calendar.DAY_OF_MONTH) > calendartemp
													.get(Calendar.DAY_OF_MONTH))) {
								// This break leaves the stepping loop, not a switch, and drops the
								// event once its occurrences pass the end date.
								break;// 已经到达结束时间了
							}
						}

						Calendar newCreateTime = Calendar.getInstance();
						newCreateTime.setTimeInMillis(eventInfo.time);
						// A past occurrence steps to the next cycle. A future one ends the search
						// either way, because later cycles only get later; it is recorded only if
						// it is not after the current best.
						if (nextRemindTime.compareTo(initCal) > 0) {
							if (remindTime == null
									|| nextRemindTime.compareTo(remindTime) <= 0) {
								if (remindTime == null
										|| nextRemindTime.compareTo(remindTime) < 0) {
									eventList.clear();
								}
								eventList.add(eventInfo);
								remindTime = nextRemindTime;
								nextRemindTime = Calendar.getInstance();
								isFinish = true;
							} else {
								isFinish = true;
							}
						} else {
							continue;
						}
					}
				}
			}
		}
		return remindTime == null ? -1 : remindTime.getTimeInMillis();
	}

	/**
	 * Parses "H:M" from habit.time and finds the habit's next weekday slot. Index i of the repeat
	 * string is Calendar weekday i+1 (Sunday is 1). Today counts if its time is still ahead; if
	 * today's time has passed, a 24:00 marker flagged nextDay is returned. Otherwise the first
	 * later day this week wins, then the first earlier day, which wraps to next week. If no day is
	 * marked, today is used.
	 */
	private static HabitAlarmTime createHabitAlarmTime(UserHabit habit) {
		Date now = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		String alarmTime = habit.time;
		int hour = Integer.valueOf(alarmTime.split(":")[0]);
		int minute = Integer.valueOf(alarmTime.split(":")[1]);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		char[] rptDays = Alarm.repeatDaysToString(habit.week).toCharArray();
		HabitAlarmTime nextTime = null;
		HabitAlarmTime nextDayTime = null;
		for (int i = 0; i < rptDays.length; i++) {
			if (rptDays[i] == '1') {
				// weekday - 1 is today's index in the repeat string.
				if (i == weekday - 1) {
					hour = Integer.valueOf(alarmTime.split(":")[0]);
					minute = Integer.valueOf(alarmTime.split(":")[1]);
					if (Alarm.compareTime(hour, minute, cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE)) > 0) {
						return new HabitAlarmTime(weekday, hour, minute, habit.rid, (int)habit.tid,
								habit.milli);
					} else {// 今天的时间已过，设为当天24:00
						// hour 24 always compares greater than any real hour, so this marker is
						// always returned. The receiver reads it as OverTime and resets missed
						// streaks.
						hour = Integer.valueOf(24);
						minute = Integer.valueOf(0);
						if (Alarm.compareTime(hour, minute, cal.get(Calendar.HOUR_OF_DAY),
								cal.get(Calendar.MINUTE)) > 0) {
							nextDayTime = new HabitAlarmTime(weekday, hour, minute, habit.rid,
									(int)habit.tid, habit.milli);
							nextDayTime.nextDay = true;
							return nextDayTime;
						}
					}
				} else if (i < weekday - 1) {// 周日count为1
					// Only the first match is kept; the loop runs from Sunday upward, so that is
					// the earliest day.
					if (nextTime == null) {
						nextTime = new HabitAlarmTime(i + 1, hour, minute,
								habit.rid, (int)habit.tid, habit.milli);
					}
				} else {
					if (nextDayTime == null) {
						nextDayTime = new HabitAlarmTime(i + 1, hour, minute,
								habit.rid, (int)habit.tid, habit.milli);
					}
				}
			}
		}
		if (nextDayTime == null) {
			if (nextTime != null) {
				return nextTime;
			} else {
				return new HabitAlarmTime(weekday, hour, minute, habit.rid, (int)habit.tid,
						habit.milli);
			}
		}
		return nextDayTime;
	}

	/**
	 * Builds a seven-character mask with one position per weekday. For example, [1, 7] gives
	 * "1000001".
	 */
	private static String repeatDaysToString(List<Integer> repeatDays) {
		String result = "";
		for (int i = 0; i < 7; i++) {
			if (repeatDays.contains(new Integer(i + 1))) {
				result += "1";
			} else {
				result += "0";
			}
		}
		LogUtil.debug(AppModel.INSTANCE.getContext(), "repeat day :%s", result);
		return result;
	}

	/**
	 * Orders by hour, then minute, returning -1, 0 or 1. For example, (9, 5) against (9, 30) gives
	 * -1.
	 */
	private static int compareTime(int hour1, int minute1, int hour2,
			int minute2) {
		if (hour1 < hour2) {
			return -1;
		} else if (hour1 > hour2) {
			return 1;
		} else {
			if (minute1 < minute2) {
				return -1;
			} else if (minute1 > minute2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * One habit occurrence: weekday uses Calendar numbering 1 to 7, plus the extras the alarm
	 * Intent carries. nextDay marks the 24:00 rollover entry.
	 */
	private static final class HabitAlarmTime implements Serializable {
		public int weekday;
		public int hour;
		public int minute;
		public int ringId;
		public int typeId;
		public boolean nextDay = false;
		public long createTimeMilli; // this time milli is used to match
										// userHabit

		public HabitAlarmTime(int weekday, int hour, int minute, int ringId, int typeId,
				long createTimeMilli) {
			this.weekday = weekday;
			this.hour = hour;
			this.minute = minute;
			this.ringId = ringId;
			this.typeId = typeId;
			this.createTimeMilli = createTimeMilli;
		}

		/**
		 * Ranks by days from today, shifting weekdays before today into next week. With today
		 * Wednesday (4), Monday (2) becomes 9 and Friday stays 6, so Friday ranks first. The same
		 * weekday falls back to comparing time of day.
		 */
		public final int compareTo(HabitAlarmTime rhs) {
			Date now = new Date(System.currentTimeMillis());
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			int weekday = cal.get(Calendar.DAY_OF_WEEK);

			int thisWeekday = this.weekday;
			int otherWeekday = rhs.weekday;

			if (this.weekday < weekday) {
				thisWeekday = this.weekday + 7;
			}

			if (rhs.weekday < weekday) {
				otherWeekday = rhs.weekday + 7;
			}

			if (thisWeekday > otherWeekday) {
				return 1;
			} else if (thisWeekday < otherWeekday) {
				return -1;
			} else {
				return Alarm.compareTime(this.hour, this.minute,
						rhs.hour, rhs.minute);
			}
		}

		/**
		 * ringId and nextDay are not included.
		 */
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(weekday).append(",");
			builder.append(hour).append(",");
			builder.append(minute).append(",");
			builder.append(typeId).append(",");
			builder.append(createTimeMilli).append(",");

			return builder.toString();
		}
	}

	/**
	 * Only one sound plays at a time: any earlier player is released first. A resId of 0 just
	 * stops the current sound. The completion listener releases the player and clears the field.
	 * Exceptions, including a failed create, are logged.
	 */
	public static void playSound(int resId) {
		try {
			if (player != null) {
				player.release();
				player = null;
			}
			if (resId != 0) {
				player = MediaPlayer.create(appContext, resId);
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						player.release();
						player = null;
					}
				});

			}
		} catch (Exception e) {
			LogUtil.error("Alarm play sound", e.getMessage());
		}
	}

	/**
	 * 获取铃声时间
	 */
	public static int getRingDuration(int ringId) {
		// The ring option's second value is a raw resource id. A player is created only to read
		// its duration in milliseconds and is released right away. The result is 0 when the id is
		// 0 or the player cannot be created.
		int time = 0;
		int resId = AppModel.INSTANCE.getSettingsProxy().getRingOption(ringId).second;
		MediaPlayer ring = resId == 0 ? null : MediaPlayer.create(appContext, resId);
		if (ring != null) {
			time = ring.getDuration();
			ring.release();
		}
		return time;
	}

	/**
	 * Puts the habit label into the punch_card_notify format; a null habit puts an empty string in
	 * its place.
	 */
	public static String habitNotifyText(UserHabit habit) {
		if (habit != null) {
			return String.format(appContext.getString(R.string.punch_card_notify),
					habit.label());
		} else {
			return String.format(appContext.getString(R.string.punch_card_notify),
					"");
		}
	}

	/**
	 * Shows one notification per event carried in the "event" extra; nothing happens when that
	 * extra is absent.
	 */
	static void handleEventIntent(Intent receiverIntent) {
		@SuppressWarnings("unchecked")
		List<EventInfo> eventList = (List<EventInfo>) receiverIntent.getSerializableExtra("event");

		if (eventList != null) {
			for (EventInfo eventInfo : eventList) {
				AppModel.INSTANCE.getSettingsProxy().getRingResId();
				NotificationHelper.showEventNotification(eventInfo);
			}
		}
	}

	/**
	 * Records the fired habit's ids in the public static fields before branching.
	 */
	static void handleHabitIntent(Intent receiverIntent) {
		lastTypeId = receiverIntent.getIntExtra(
				"TypeId", 0);
		lastCreateTime = receiverIntent
				.getLongExtra(
						"CreateTime",
						0);

		boolean isOverTime = receiverIntent.getBooleanExtra(
				"OverTime", false);

		// OverTime means the 24:00 marker fired: missed streaks are reset and the next alarm is
		// set. The receiver calls scheduleNextAlarm again after this returns.
		if (isOverTime) {
			AppModel.INSTANCE.getHabitManager().resetMissedStreaks();
			// 设置下一次习惯打卡提醒
			scheduleNextAlarm();

		} else {
			// 判断是否已经打卡
			UserHabit habit = AppModel.INSTANCE.getHabitManager()
					.findHabit(lastTypeId, lastCreateTime);
			// No notice if the habit no longer exists or was already punched.
			if (habit == null || habit.hasPunched()) {
				return;
			}
			// ack event
			NotificationCenter.INSTANCE
					.getObserver(
							HabitCallbacks.HabitPunchListener.class)
					.onHabitPunchAck();

			// Observers are acknowledged for every unpunched habit, but the notification is shown
			// only when remind is 1.
			if(habit.remind ==1){
				getRingDuration(habit.rid);
				NotificationHelper.showPunchCardNotification(
						appContext, habitNotifyText(habit),
						lastTypeId, lastCreateTime);
			}
			
		}
	}

	// 10分钟后重复提醒
	public static void remindLater(Context context, int typeId,
								   long createTime, long vtime) {
		// 定时提醒
		Log.v("habit", "ten mini later remind");
		// AlarmIntentService waits before checking the habit again, so the reminder repeats only
		// if the habit is still unpunched.
		Intent remindIntent = new Intent(context,
				AlarmIntentService.class);
		remindIntent.putExtra("TypeId", typeId);
		remindIntent
				.putExtra("CreateTime", createTime);
		remindIntent.putExtra("Time", vtime);
		context.startService(remindIntent);
	}

	/**
	 * Cancels the notification by NotificationId (0 if absent), then passes CreateTime and Time to
	 * EventAlarmService, which uses CreateTime to look up the event.
	 */
	public static class CancelEventNotificationService extends IntentService {

		public CancelEventNotificationService() {
			super("CancelEventNotificationService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			LogUtil.info("event service", "cancel notification");

			// 关闭通知
			int notificationId = intent.getIntExtra(
					"NotificationId", 0);
			long createTime = intent.getLongExtra(
					"CreateTime", 0);
			long vtime = intent.getLongExtra("Time", 0);

			NotificationHelper.cancelNotification(AppModel.INSTANCE.getContext(),
					notificationId);
			// start another event service
			Intent mintent = new Intent(this, EventAlarmService.class);
			mintent.putExtra("CreateTime", createTime);
			mintent.putExtra("Time", vtime);
			startService(mintent);
		}
	}

	/**
	 * An IntentService handles its intents one at a time on a worker thread, and lastRemindTime
	 * lasts as long as the service instance. The first request sleeps ten minutes (600,000 ms).
	 * Later ones sleep the gap between this Time and the previous one, capped at ten minutes:
	 * 09:00 then 09:04 sleeps 240,000 ms.
	 */
	public static class EventAlarmService extends IntentService {
		private long lastRemindTime = 0;

		public EventAlarmService() {
			super("EventAlarmService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			LogUtil.info("event service", "event hanlder");

			long createTimeMilli = intent.getLongExtra(
					"CreateTime", 0);
			
			long alarmTime = intent.getLongExtra("Time",0);
			
			EventInfo eventInfo = AppModel.INSTANCE.getCalendarModel().getEventById(
					createTimeMilli);
			// Nothing is shown if the event was deleted. Exceptions from sleeping are ignored, and
			// the notification is still shown afterwards.
			if (eventInfo != null) {
				try {
					long interval = 0;
					if (lastRemindTime == 0) {
						lastRemindTime = alarmTime;
						Thread.sleep(600000L);
					} else {
						interval = alarmTime - lastRemindTime;
						lastRemindTime = alarmTime;
						if (interval > 600000L) {
							Thread.sleep(600000L);
						} else {
							Thread.sleep(interval);
						}
					}
				} catch (Exception e) {
				}
				AppModel.INSTANCE.getSettingsProxy().getRingResId();

				NotificationHelper.showEventNotification(eventInfo);
			}
		}
	}

	/**
	 * Uses the same sleep rule as EventAlarmService, based on the Time extra. After waiting it
	 * notifies only if the habit exists, has remind set to 1, is still unpunched and its punch
	 * time is more than ten minutes past. Any exception ends the call with no notification.
	 */
	public static class AlarmIntentService extends IntentService {
		private long lastAlarmTime = 0;

		public AlarmIntentService() {
			super("AlarmIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Log.e(Alarm.class.getSimpleName(),"alrm service, time: " + intent.getLongExtra("Time",0));
			try {

				int typeId = intent.getIntExtra(
						"TypeId", 0);
				long createTimeMilli = intent.getLongExtra(
						"CreateTime", 0);

				long alarmTime = intent.getLongExtra(
						"Time", 0);

				UserHabit userHabit = AppModel.INSTANCE.getHabitManager()
						.findHabit(typeId, createTimeMilli);
				
				LogUtil.info(this, "userhabit:%s,lastAlarmTime:%s,alarmTime:%s", userHabit,lastAlarmTime,alarmTime);
				
				long interval = 0;
				if (lastAlarmTime == 0) {
					lastAlarmTime = alarmTime;
					LogUtil.info(this, "userhabit:%s,lastAlarmTime:sleep:%s", userHabit,String.valueOf(600000L));
					Thread.sleep(600000L);
				} else {
					interval = alarmTime - lastAlarmTime;
					lastAlarmTime = alarmTime;
					if (interval > 600000L) {
						LogUtil.info(this, "userhabit:%s,lastAlarmTime:sleep:%s", userHabit,String.valueOf(600000L));
						Thread.sleep(600000L);
					} else {
						LogUtil.info(this, "userhabit:%s,lastAlarmTime:sleep:%s", userHabit,interval);
						Thread.sleep(interval);
					}
				}

				LogUtil.info(this, "userhabit:%s,%s,%s", String.valueOf(userHabit.punchTimeMilli()),String.valueOf(System.currentTimeMillis()),String.valueOf(userHabit.punchTimeMilli() < System.currentTimeMillis() - 600000L));
				// 标签打卡已经超过设定时间，还没进行打卡操作
				if (userHabit != null && userHabit.remind ==1 && !userHabit.hasPunched()
						&& userHabit.punchTimeMilli() < System.currentTimeMillis()
								- 600000L) {
					LogUtil.info(this, "userhabit:%s,remind time:%s", userHabit,String.valueOf(System.currentTimeMillis()));
					getRingDuration(userHabit.rid);
					NotificationHelper.showPunchCardNotification(appContext,
							habitNotifyText(userHabit),
							typeId,
							createTimeMilli);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Alarms set with AlarmManager are cleared on reboot, so the chain is started again from the
	 * saved habits and events.
	 */
	public static class BootBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				// 重新设置定时
				Alarm.scheduleNextAlarm();
			}
		}

	}

	/**
	 * A missing Type reads as 0, the habit path; any value other than 0 or 1 runs both handlers.
	 */
	public static class AlarmBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.yy.pomodoro.ALARM_RECEIVED")) {
				Log.e(Alarm.class.getSimpleName(),"alarm receiver, time: " + intent.getLongExtra("Time",0));
				int alarmType = intent.getIntExtra(
						"Type", 0);
				if (alarmType == 0) {
					Alarm.handleHabitIntent(intent);
				} else if (alarmType == 1) {
					Alarm.handleEventIntent(intent);
				} else {
					Alarm.handleHabitIntent(intent);
					Alarm.handleEventIntent(intent);
				}

				// Rescheduling after every firing keeps the single-alarm chain going, since each
				// alarm is set only once.
				Alarm.scheduleNextAlarm();

			}

		}

	}

}
