/*
 * A user's recurring task template, filled from JSON (unknown properties are ignored) or built
 * from a system template, with a list of "HH:MM" punch times for each day. Each time string is
 * turned into today's epoch milliseconds by strTimeToLong and compared with the clock, allowing up
 * to 10 minutes of lateness. Punch results are looked up in the template model's persist records,
 * keyed by the pair (tid, punch millis). punch() goes ahead only when getPunchState() reports
 * CAN_PUNCH, then stores a status-1 record and triggers upload, sync, theme, alarm and sound
 * updates.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import android.util.Pair;

import com.duowan.mobile.utils.Utils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.DateUtils.DayRange;
import com.yy.pomodoro.util.FarmTheme;
import com.yy.pomodoro.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 【数据模型】
 * 用户任务模板
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTemplate implements Serializable {
    /**
     * Values returned by getPunchState(), worked out from the next unpunched time slot of today.
     */
    public enum PunchState {
        ALL_PUNCHED,
        FINISH_BUT_NOT_ALL_PUNCHED,
        CAN_PUNCH,
        TO_PUNCH,
        TIME_OUT
    }

    // 模板id
    public int tid;
    // 模板名称
    public String name;
    // 模板中规定的时间
    public List<String> time;
    // 模板中规定的星期
    public List<Integer> week;
    // 模板中规定的配色
    public String color;
    // 模板中规定的背景图片
    public String image;
    // 模板描述
    public String des;
    // 是否开启提醒
    public boolean remind;
    public int rid;
    public long conti;
    public long total;
    public long sid;
    public boolean multi;
    // 状态位
    public int state;
    public int score;
    public boolean isUploaded;

    /**
     * Wraps the system template's single time in a mutable list and starts every counter at zero,
     * with reminders on.
     */
    public UserTemplate(SysTemplate treeTemplate) {
        tid = treeTemplate.id;
        name = treeTemplate.name;
        time = new ArrayList<String>(Collections.singletonList(treeTemplate.time));
        week = treeTemplate.week;
        color = treeTemplate.color;
        image = treeTemplate.image;
        remind = true;
        rid = 0;
        conti = 0;
        total = 0;
        sid = 0;
        multi = false;
        state = 0;
        score = 0;
        isUploaded = false;
        des = treeTemplate.des;
    }

    public UserTemplate() {}

    /**
     * With no slot left, the result depends on whether today's range has a missed punch for this
     * tid. Example for a 09:00 slot: at 08:50 it is TO_PUNCH, at 09:05 CAN_PUNCH, and after 09:10
     * TIME_OUT.
     */
    public PunchState getPunchState() {
        String nextPunchTime = nextPunchTime();
        if (Utils.isEmpty(nextPunchTime)) {
            if (AppModel.INSTANCE.getTemplateModel().hasMissedPunch(new DayRange(System.currentTimeMillis()),
                    tid)) {
                return PunchState.FINISH_BUT_NOT_ALL_PUNCHED;
            } else {
                return PunchState.ALL_PUNCHED;
            }
        }
        long now = System.currentTimeMillis();
        long punchThisTime = strTimeToLong(nextPunchTime);
        if (punchThisTime + 10 * 60 * 1000 < now) {
            return PunchState.TIME_OUT;
        } else if (punchThisTime > now) {
            return PunchState.TO_PUNCH;
        } else {
            return PunchState.CAN_PUNCH;
        }
    }

    /**
     * The score grows by 0.1 per combo and is capped at 5, so a combo of 12 gives 2.2 and any
     * combo of 40 or more gives 5. Once the punch count reaches 50, it returns 0.
     */
    public float nextPunchScore() {
        if(AppModel.INSTANCE.getTemplateModel().getPunchCount() >= 50){
            return 0;
        } else {
            float nextScore = 1 + AppModel.INSTANCE.getTemplateModel().getComboCount(tid)
                    * 0.1F;
            if (nextScore > 5.0F) {
                nextScore = 5.0F;
            }
            return nextScore;
        }
    }

    /**
     * Walks the slots in list order and returns the first one that is not more than 10 minutes
     * past and has no record with status 1. It returns "" when no slot qualifies.
     */
    public String nextPunchTime() {
        HashMap<Pair<Integer, Long>, PersistRecord> records = AppModel.INSTANCE
                .getTemplateModel().getPersistRecords();
        long now = System.currentTimeMillis();
        for (String str : time) {
            String time = str;
            long punchThisTime = strTimeToLong(time);
            // 最多迟到10分钟，否则算你没打
            if (punchThisTime + 600000 < now) {
                continue;
            }
            PersistRecord record = records.get(new Pair<Integer, Long>(tid,
                    punchThisTime));
            if (record == null || record.status != 1) {
                return time;
            }
        }
        return "";
    }

    /**
     * Fails on an empty time list.
     */
    public String lastPunchTime() {
        return time.get(time.size() - 1);
    }

    /**
     * Adds hours and minutes to today's local midnight, so "07:30" gives midnight + 27,000,000 ms.
     * A missing token counts as 0, and a non-numeric token throws NumberFormatException.
     */
    private long strTimeToLong(String str) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        StringTokenizer st = new StringTokenizer(str, ":");
        int hours = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        int minutes = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        return calendar.getTimeInMillis() + (hours * 60 + minutes) * 60 * 1000;
    }

    /**
     * Only the last slot is checked. Once its 10-minute window has passed, it counts as finished;
     * before that, it is finished only if a record of any status exists for it.
     */
    public boolean todayFinished() {
        HashMap<Pair<Integer, Long>, PersistRecord> records = AppModel.INSTANCE
                .getTemplateModel().getPersistRecords();
        long now = System.currentTimeMillis();
        if (time.size() <= 0) {
            return false;
        }
        String str = time.get(time.size() - 1);
        long punchThisTime = strTimeToLong(str);
        // 最多迟到10分钟，否则算你没打
        if (punchThisTime + 600000 < now) {
            return true;
        } else {
            return records
                    .containsKey(new Pair<Integer, Long>(tid, strTimeToLong(str)));
        }
    }

    /**
     * 打卡
     */
    public boolean punch() {
        boolean success = false;
        if (getPunchState() == PunchState.CAN_PUNCH) {
            success = true;
            // Above the limit it shows a toast instead of creating a CheckIn, but the slot is
            // still recorded below and success stays true.
            if (AppModel.INSTANCE.getTemplateModel().getPunchCount() > 50) {
                ToastUtils.showToast(AppModel.INSTANCE.getContext(), AppModel.INSTANCE.getContext().getString(R.string.over_punch_count, 50));
            } else {
                CheckIn checkIn = new CheckIn(this, true);
                score += checkIn.score;

                AppModel.INSTANCE.getLoginManager().fetchUserInfo();
                float nextScore = checkIn.score;

                AppModel.INSTANCE.getTemplateModel().addCheckIn(checkIn);
                ToastUtils.showToastById(AppModel.INSTANCE.getContext(),
                        R.string.punch_success);
            }

            // This must run before addPersistRecord. Afterwards nextPunchTime() would skip the
            // slot just punched and return a later slot or "".
            long punchThisTime = strTimeToLong(nextPunchTime());
            PersistRecord record = new PersistRecord(punchThisTime, tid, 1);
            AppModel.INSTANCE.getTemplateModel().addPersistRecord(record);
            AppModel.INSTANCE.getTemplateModel().uploadRecords();
            AppModel.INSTANCE.getTemplateModel().syncCheckIns();

            FarmTheme.updateTheme();

            Alarm.scheduleNextAlarm();

            AppModel.INSTANCE.getTemplateModel().updateUserTemplate(tid, this);

            Alarm.playSound(R.raw.punch_card_sound);
        }
        return success;
    }

    public void markUploaded() {
        isUploaded = true;
    }

    /**
     * Display fields come from the system template with the same tid. If none is found, name,
     * color, image and des stay null and remind stays false.
     */
    public UserTemplate(UserTemplate tpl) {
        tid = tpl.tid;
        time = tpl.time;
        week = tpl.week;
        rid = tpl.rid;
        conti = tpl.conti;
        total = tpl.total;
        score = tpl.score;
        isUploaded = false;

        SysTemplate sysTpl = AppModel.INSTANCE.getTemplateModel().getSysTemplate(tpl.tid);
        if (sysTpl == null) {
            Logger.e(this, "get systemplate error,tid:%d", tpl.tid);
        } else {
            name = sysTpl.name;
            color = sysTpl.color;
            image = sysTpl.image;
            des = sysTpl.des;
            remind = true;
        }
    }
}
