/*
 * Holds one habit a user tracks, as exchanged with the server through Jackson, along with the
 * daily check-in ("punch") rules. A habit repeats on the weekdays listed in week and can be
 * punched once a day. punch checks the day and lastUpdate, adds points, raises the streak and the
 * total, and stamps lastUpdate. It then hands the habit to the habit manager and schedules the
 * next alarm. The same lastUpdate stamp drives hasPunched, yesterdayMissPunched and getPunchScore,
 * and needUpload marks local changes until markUploaded is called.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.HabitColorManager;
import com.yy.pomodoro.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserHabit implements Serializable {
    public long uid;
    public long tid;
    public long sid;
    /**
     * Time in milliseconds of the last punch; hasPunched compares it with today's bounds and
     * yesterdayMissPunched with yesterday's start.
     */
    public long lastUpdate;
    /**
     * Creation time in milliseconds; together with tid it is the identity that equals and hashCode
     * use.
     */
    public long milli;
    public String name = "";
    public String alias = "";
    public String color = "";
    public String time = "";
    /**
     * Days the habit repeats on, in Calendar.DAY_OF_WEEK numbering (Sunday is 1, Saturday is 7),
     * matched by todayRepeat and yesterdayMissPunched.
     */
    public List<Integer> week = new ArrayList<Integer>();
    public int remind = 1;
    public int vibrate = 1;
    public int rid;
    /**
     * Streak counter: each successful punch adds one, and it sets both the punch bonus and
     * getPunchScore.
     */
    public int conti;
    public int total;
    public int score;
    public boolean del;
    public boolean create = true;
    public static final String DEFAULT_REMIND_TIME = "14:30";
    /**
     * True while local changes wait for upload; markUploaded clears it and reset sets it again.
     */
    public boolean needUpload = true;

    public boolean isNeedUpload() {
        return needUpload;
    }

    // 标记为已上传
    public void markUploaded() {
        needUpload = false;
    }

    public UserHabit() {
        // Defaults the remind time to the current hour and minute, zero-padded (9:05 am becomes
        // 09:05), in the form that reminded and punchTimeMilli split on the colon.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        time = String.format("%02d:%02d", hour, minute);

        // 使用下一个习惯的颜色
        color = HabitColorManager.INSTANCE.getNextColor();
        // Starts with all seven days, 1 through 7, so a new habit repeats daily.
        week = new ArrayList<Integer>();
        for (int i = 1; i < 8; i++) {
            week.add(i);
        }
        milli = System.currentTimeMillis();
    }

    /**
     * Builds a habit from server values; uid comes from the current session, milli stays 0, and
     * week is copied into this object's own list, so a null week throws.
     */
    public UserHabit(long tid, long sid, String name, String alias, String color, String time, List<Integer> week, int rid,
            int conti, int total, int score, long lastUpdate) {
        this.uid = AppModel.INSTANCE.getUserSession().getUid();
        this.tid = tid;
        this.sid = sid;
        this.name = name;
        this.alias = alias;
        this.color = color;
        this.time = time;
        this.week.addAll(week);
        this.rid = rid;
        this.conti = conti;
        this.total = total;
        this.score = score;
        this.lastUpdate = lastUpdate;
        this.del = false;
    }

    /**
     * Builds a habit from a system template, keeping its id, name, time and days, taking the next
     * color and stamping the creation time now.
     */
    public UserHabit(SysTemplate template) {
        this.uid = AppModel.INSTANCE.getUserSession().getUid();
        this.tid = template.id;
        this.remind = 1;
        this.vibrate = 1;
        this.name = template.name;
        this.rid = 0;
        this.time = template.time;
        this.color = HabitColorManager.INSTANCE.getNextColor();
        week.addAll(template.week);
        this.del = false;
        this.milli = System.currentTimeMillis();
    }

    // 是否已打卡
    public boolean hasPunched() {
        // Both bounds are strict, so a lastUpdate exactly on the day's start or end counts as not
        // punched.
        DateUtils2.DayRange dayRange = new DateUtils2.DayRange(System.currentTimeMillis());
        if (dayRange.getDayStart() < lastUpdate && dayRange.getDayEnd() > lastUpdate) {
            return true;
        } else {
            return false;
        }
    }

    // 打卡
    // return true 表示打卡成功
    public boolean punch() {
        // The repeat-day check runs before the already-punched check, so on a non-repeat day only
        // that toast shows.
        if (!todayRepeat()) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.today_not_repeat);
            return false;
        }
        if (hasPunched()) {
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.str_has_punched);
            return false;
        }

        // 根据今天点击打卡处次数，判断给多少积分和奖励

        if (AppModel.INSTANCE.getHabitManager().getTodayPunchCount() > 30) {
            // Past 30 punches today only a toast is shown and no points are added, but the streak,
            // total and timestamp below still change.
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.over_thirty_times);
        } else {
            // Bonus is conti + 10 capped at 50: a streak of 5 gives 15 points, and a streak of 40
            // or more gives 50.
            int maxBonus = 50;
            this.score += (this.conti + 10 < maxBonus) ? this.conti + 10 : maxBonus;
            ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.punch_success);
        }

        this.conti++;
        this.total++;
        // lastUpdate is stamped before the habit goes to the manager, so hasPunched is true from
        // here on and the manager receives the new time.
        this.lastUpdate = System.currentTimeMillis();
        AppModel.INSTANCE.getHabitManager().punch(this);

        Alarm.scheduleNextAlarm();
        Alarm.playSound(R.raw.punch_card_sound);
        return true;
    }

    public int themeColor() {
        // Adds a missing '#' to color in place; a value that still cannot be parsed falls back to
        // the default color instead of throwing.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return HabitColorManager.INSTANCE.getDefaultColor();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserHabit) {
            UserHabit habit = (UserHabit) o;
            // Equal only when template id and creation time both match; name, days and every other
            // field are ignored.
            if (habit.tid == tid && habit.milli == milli) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the way Long.hashCode does, over the same two fields that
        // equals compares.
        int result = (int) (tid ^ (tid >>> 32));
        result = 31 * result + (int) (milli ^ (milli >>> 32));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("tid:").append(tid);
        sb.append(",").append("name:").append(name);
        sb.append(",").append("create time:").append(milli);
        return sb.toString();
    }

    public void reset(UserHabit habit) {
        // Copies every field from habit except uid, which comes from the current session, and
        // needUpload, which is forced true; week is refilled in place, so the list object stays
        // the same.
        this.uid = AppModel.INSTANCE.getUserSession().getUid();
        this.tid = habit.tid;
        this.sid = habit.sid;
        this.milli = habit.milli;
        this.name = habit.name;
        this.alias = habit.alias;
        this.color = habit.color;
        this.remind = habit.remind;
        this.vibrate = habit.vibrate;
        this.time = habit.time;
        this.week.clear();
        this.week.addAll(habit.week);
        this.rid = habit.rid;
        this.conti = habit.conti;
        this.total = habit.total;
        this.score = habit.score;
        this.lastUpdate = habit.lastUpdate;
        this.del = habit.del;
        needUpload = true;
    }

    // 今天是否有这个习惯
    public boolean todayRepeat() {
        return week.contains(dayOfWeek(System.currentTimeMillis()));
    }

    private int dayOfWeek(long milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(milli));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // 昨天是否有这个习惯且没有打卡
    public boolean yesterdayMissPunched() {
        // Steps back exactly 24 hours from now and takes that day's range; a miss means yesterday
        // was a repeat day and the last punch came before yesterday's start.
        long yesterdayMilli = System.currentTimeMillis() - 24 * 60 * 60 * 1000l;
        DateUtils2.DayRange dayRange = new DateUtils2.DayRange(yesterdayMilli);

        if (week.contains(dayOfWeek(dayRange.getDayStart())) && lastUpdate < dayRange.getDayStart()) {
            return true;
        } else {
            return false;
        }
    }

    //现在是否到了提醒时间
    public boolean reminded() {
        boolean ok = false;
        Date date = new Date(System.currentTimeMillis());
        // time must be H:mm, and a bad value throws here, whereas punchTimeMilli returns 0. With
        // 14:30: at 14:45 the minute difference is -15, so true; at 13:59 the hour difference is
        // 1, so false; at 15:05 it is -1, so true.
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);
        if (hour == date.getHours()) {
            int minuteDiff = minute - date.getMinutes();
            if (minuteDiff <= 0) {
                ok = true;
            }
        } else {
            int hourDiff = hour - date.getHours();
            if (hourDiff <= 0) {
                ok = true;
            }
        }
        return ok;
    }

    public String label() {
        // Joins name and alias with no separator.
        return name + alias;
    }

    public float getPunchScore() {
        // One point plus a tenth per streak day, so conti 5 gives 1.5; the result is 0 once
        // punched today, on a non-repeat day, or past 30 punches today.
        if (!hasPunched() && todayRepeat() && AppModel.INSTANCE.getHabitManager().getTodayPunchCount() <= 30) {
            return 1 + conti * 0.1f;
        }
        return 0;
    }

    //打卡时间
    public long punchTimeMilli() {
        // Returns today's date at the habit's time with seconds cleared, or 0 if time cannot be
        // parsed.
        long ret = 0;
        try {
            int hour = Integer.parseInt(time.split(":")[0]);
            int minute = Integer.parseInt(time.split(":")[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            ret = calendar.getTimeInMillis();
        } catch (Exception e) {
        }
        return ret;
    }

}
