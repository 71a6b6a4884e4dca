/*
 * Keeps the signed-in user's habits in memory, mirrors them to per-uid preference storage and
 * keeps them in step with the server through ApiRequester. Local changes flag habits for upload;
 * reportHabits sends them and marks as uploaded only habits still in the list when the reply
 * arrives, while onHabitsLoaded merges a server fetch with any unsent local habits. A punch
 * updates the list, stores a CheckIn through CheckInDao and reports every check-in not yet
 * uploaded. Streaks are reset on load and per habit from the last punch time and each habit's
 * weekdays. Results reach the UI only through NotificationCenter listeners, and setApi and initDao
 * must run before init, since loadAll issues requests and uses the DAO.
 */
package com.yy.pomodoro.appmodel.Persist;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.ApiRequester.ResultCallback;
import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.PreferenceStore.CommonPreferenceKey;
import com.yy.pomodoro.appmodel.PreferenceStore.UidPreferenceKey;
import com.yy.pomodoro.appmodel.UserSession;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.appmodel.dao.CheckInDao;
import com.yy.pomodoro.appmodel.jsonresult.CheckIn;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.IsSensitiveWordData;
import com.yy.pomodoro.appmodel.jsonresult.JoinShareHabitData;
import com.yy.pomodoro.appmodel.jsonresult.RankData;
import com.yy.pomodoro.appmodel.jsonresult.ReportHabit;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.ShareHabitData;
import com.yy.pomodoro.appmodel.jsonresult.ShareHabitUserData;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplateData;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.appmodel.jsonresult.UserHabitData;
import com.yy.pomodoro.util.DateUtils2.DayRange;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.HabitColorManager;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.pomodoro.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with NotificationCenter in init, so each successful login reruns loadAll for the new
 * uid.
 */
public final class HabitManager extends AppModule implements LoginCallbacks.LoginListener {

    /**
     * In-memory habits of the current uid, the list that saves, reports and lookups work on.
     * onHabitsLoaded and loadAll replace it whole, while addHabit and deleteHabit edit it in
     * place.
     */
    private List<UserHabit> habits = new ArrayList<>();

    /**
     * System templates of the current locale from the last fetch or the preference cache; null
     * until either has run.
     */
    private List<SysTemplate> templates;

    /**
     * Templates from SysTemplate.initSysTemplates keyed by id, filled by refreshTemplates; a habit
     * whose tid is a key takes that template's name.
     */
    private HashMap<Long, SysTemplate> sysTemplateMap = new HashMap<>();

    /**
     * Flag read by fetchHabitVision; the persisted value, not this field, decides whether the
     * request is sent.
     */
    private Boolean habitVisionDone = false;

    /**
     * Share users per shared-habit sid, loaded lazily from the preference cache and written back
     * after each successful query.
     */
    private HashMap<Long, ShareHabitUserData> shareHabitUsers = new HashMap<>();

    /**
     * Time of the most recent punch of any habit, as stored by punch; streak checks measure whole
     * days from it to today.
     */
    private Long lastPunchTime;

    /**
     * Today's punch count; getTodayPunchCount replaces it when its day is not today.
     */
    private PunchRecord punchRecord;

    private UserHabit currentHabit;

    private ApiRequester api;

    private UserSession session;

    public void setApi(ApiRequester api) {
        this.api = api;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    /**
     * Null until initDao runs; the deferred part of loadAll, punch and syncCheckIns use it.
     */
    CheckInDao checkInDao;

    @Override
    public void init(Application app, Handler runner) {
        super.init(app, runner);
        NotificationCenter.INSTANCE.addCallbacks(this);

        // loadAll may send a request right away, so api must already be set; checkInDao is used in
        // its deferred part.
        loadAll();
    }

    public void initDao(ConnectionSource connectionSource) {
        checkInDao = new CheckInDao(connectionSource);
    }

    /**
     * Picks the request language from the locale (en_US for other locales, zh_TW for traditional
     * Chinese, otherwise zh_CN), keeps the result in memory, caches it under the matching locale
     * key and passes it to TemplateListener with the join and create counts.
     */
    public void fetchSysTemplates() {

        String requestLanguage = "zh_CN";
        if (LocaleUtils.isOtherLocale()) {
            requestLanguage = "en_US";
        } else if (LocaleUtils.isTraditionalChinese()) {
            requestLanguage = "zh_TW";
        }
        api.request(new ResultCallback<SysTemplateData>() {

            @Override
            public void onResult(Result<SysTemplateData> result) {
                if (result.isSuccess()) {
                    templates = result.getData().template;

                    if (templates == null) {
                        templates = new ArrayList<>();
                    }

                    // The preference write is deferred through post; listeners are notified
                    // without waiting for it.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            // Same locale order as the request language, so each language has its
                            // own cache entry.
                            CommonPreferenceKey key = CommonPreferenceKey.SYS_TEMPLATES_ZH_CN;
                            if (LocaleUtils.isOtherLocale()) {
                                key = CommonPreferenceKey.SYS_TEMPLATES_EN;
                            } else if (LocaleUtils.isTraditionalChinese()) {
                                key = CommonPreferenceKey.SYS_TEMPLATES_ZH_TW;
                            }
                            PreferenceStore.putValue(getContext(), key, templates);
                        }
                    });
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.TemplateListener.class).onTemplateAck(
                            templates, result.getData().joinCount, result.getData().createCount);
                } else {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.TemplateListener.class).onGetTemplateFailure(
                            result.getData().getCode(), result.getData().getMessage());
                }
            }
        }, new TypeReference<Result<SysTemplateData>>() {

        }, "getSysTemplateV2", "lang", requestLanguage);
    }

    /**
     * Memory first, then the preference cache of the current locale; never returns null. An empty
     * list in memory counts as missing, so preferences are read again on each such call.
     */
    public List<SysTemplate> getSysTemplates() {
        if (!EmptyCheck.isEmpty(templates)) {
            return templates;
        }

        CommonPreferenceKey key = CommonPreferenceKey.SYS_TEMPLATES_ZH_CN;
        if (LocaleUtils.isOtherLocale()) {
            key = CommonPreferenceKey.SYS_TEMPLATES_EN;
        } else if (LocaleUtils.isTraditionalChinese()) {
            key = CommonPreferenceKey.SYS_TEMPLATES_ZH_TW;
        }
        templates = (List<SysTemplate>) (PreferenceStore
                .getValue(getContext(), key, new TypeReference<List<SysTemplate>>() {
                }));

        if (templates == null) {
            templates = new ArrayList<>();
        }

        return templates;
    }

    /**
     * A null habit list from the server counts as empty, so the local list is then reduced to
     * habits still waiting for upload.
     */
    public void fetchHabits() {
        api.request(new ResultCallback<UserHabitData>() {

            @Override
            public void onResult(Result<UserHabitData> result) {
                if (result.isSuccess()) {
                    List<UserHabit> newHabits = result.getData().habit;

                    if (newHabits == null) {
                        newHabits = new ArrayList<>();
                    }

                    onHabitsLoaded(newHabits);
                } else {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.HabitsQueryListener.class).onQueryHabitsFailure(
                            result.getData().getCode(), result.getData().getMessage());
                }
            }
        }, new TypeReference<Result<UserHabitData>>() {

        }, "getHabit", "uid", getUid());
    }

    /**
     * The passed list is changed in place and becomes the local list; every server habit is marked
     * as already uploaded before the merge.
     */
    public void onHabitsLoaded(List<UserHabit> newHabits) {
        for (UserHabit item : newHabits) {
            item.needUpload = false;
        }

        /*
         * 防止本地有新增的未上传的，server刚fetch的时候没有，所以如果newHabits中不包括
         * oldHabits中needUpload标记的，则直接加入并在后续的上传中提交到服务器
         */
        for (UserHabit item : habits) {
            if (!newHabits.contains(item) && item.needUpload) {
                newHabits.add(item);
            }
        }
        habits = newHabits;
        // Names from the built-in templates replace the server's names for matching tids.
        for (UserHabit item : habits) {
            SysTemplate template = sysTemplateMap.get(item.tid);
            if (template != null) {
                item.name = template.name;
            }
        }
        saveHabits(newHabits);

        // Alarms are rescheduled after every change to the list, as addHabit, modifyHabit and
        // deleteHabit also do.
        Alarm.scheduleNextAlarm();

        NotificationCenter.INSTANCE.getObserver(HabitCallbacks.HabitsQueryListener.class).onQueryHabitsSuccess(habits);
    }

    /**
     * All habits are stored under one per-uid key whatever the locale.
     */
    private void saveHabits(List<UserHabit> newHabits) {
        PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.USER_TEMPLATES_ZH_CN, newHabits);
    }

    /**
     * Reloads from the preference cache when the list is empty, for example after onLogout cleared
     * it.
     */
    public List<UserHabit> getHabits() {
        if (EmptyCheck.isEmpty(habits)) {
            habits = loadCachedHabits();
        }
        return habits;
    }

    /**
     * Reads the cached list of the current uid, turning null into an empty list, and applies
     * template names.
     */
    private List<UserHabit> loadCachedHabits() {
        List<UserHabit> habits = (List<UserHabit>) PreferenceStore.getValue(
                getContext(), getUid(), UidPreferenceKey.USER_TEMPLATES_ZH_CN, new TypeReference<List<UserHabit>>() {

                });

        if (habits == null) {
            habits = new ArrayList<>();
        }

        for (UserHabit item : habits) {
            SysTemplate template = sysTemplateMap.get(item.tid);
            if (template != null) {
                item.name = template.name;
            }
        }

        return habits;
    }

    // 输入参数 sid 是int类型
    private UserHabit findHabitBySid(int sid) {
        // Returns the first habit with this sid; sid 0 never matches and null entries are skipped.
        if (sid != 0) {
            for (UserHabit habit : habits) {
                if (habit != null && habit.sid == sid) {
                    return habit;
                }
            }
        }

        return null;
    }

    /**
     * 0 when no session was set, so keys and requests then use uid 0.
     */
    private long getUid() {
        return session == null ? 0 : session.getUid();
    }

    /**
     * Rebuilds the tid lookup from the built-in templates, not from the fetched ones, and renames
     * current habits. loadAll calls it after loading habits, so names are applied even when the
     * map was empty while the cache was read.
     */
    public void refreshTemplates() {
        List<SysTemplate> templates = SysTemplate.initSysTemplates();
        sysTemplateMap.clear();
        for (SysTemplate template : templates) {
            // The cast makes the key a Long, the map's key type.
            sysTemplateMap.put((long) template.id, template);
        }
        if (habits != null) {
            for (UserHabit habit : habits) {
                SysTemplate temp = sysTemplateMap.get(habit.tid);
                if (temp != null) {
                    habit.name = temp.name;
                }
            }
        }
    }

    public boolean hasTemplate(long id) {
        return sysTemplateMap.containsKey(id);
    }

    /**
     * Re-reads all per-uid state. The habit-vision request runs at once; the rest is deferred
     * through post in this order: punch record, cached habits, streak reset, DAO switch to the
     * uid, server fetches and uploads, then template names.
     */
    private void loadAll() {
        fetchHabitVision();

        post(new Runnable() {

            @Override
            public void run() {
                // A missing record is created with the current time and stored at once.
                punchRecord = PreferenceStore.getValue(getContext(), getUid(), UidPreferenceKey.DATE_PUNCH_TIME, PunchRecord.class);
                if (punchRecord == null) {
                    punchRecord = new PunchRecord();
                    PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.DATE_PUNCH_TIME, punchRecord);
                }

                habits = HabitManager.this.loadCachedHabits();

                // 检查连续打卡是否中断
                lastPunchTime = PreferenceStore.getValue(getContext(), getUid(), UidPreferenceKey.LAST_PUNCH_TIME, Long.class);
                if (lastPunchTime != null) {
                    DayRange lastPunchDay = new DayRange(lastPunchTime);
                    DayRange todayRange = new DayRange(System.currentTimeMillis());

                    // Milliseconds between the two getDayStart values, truncated to whole days of
                    // 86,400,000 ms; a gap of 259,200,000 ms gives dayDiff 3.
                    long diff = todayRange.getDayStart() - lastPunchDay.getDayStart();
                    int dayDiff = (int)(diff / (86400 * 1000));

                    boolean streakChanged = false;

                    // First pass: any running streak whose yesterdayMissPunched holds is reset and
                    // flagged for upload; habits never punched (lastUpdate 0) are skipped.
                    for (UserHabit item : habits) {
                        if (item.conti == 0) {
                            continue;
                        }

                        if (item.lastUpdate != 0 && item.yesterdayMissPunched()) {
                            item.conti = 0;
                            item.needUpload = true;
                            streakChanged = true;
                        }
                    }

                    // When the last punch of any habit was 1 to 6 days ago, each running streak is
                    // checked against the days in between. Example: with dayDiff 3 the loop walks
                    // yesterday and two days ago, not the day of the last punch. The first of
                    // those days whose weekday is in item.week resets the streak.
                    if (dayDiff > 0 && dayDiff < 7) {
                        for (UserHabit item : habits) {
                            if (item.conti == 0) {
                                continue;
                            }

                            if (item.lastUpdate != 0) {
                                // The walk starts at yesterday; with dayDiff 1 the loop runs zero
                                // times, since yesterday is then the last punch day.
                                DayRange tempday = todayRange.previousDay();
                                for (int i = 0; i < dayDiff - 1; i++) {
                                    int weekday = tempday.getDayOfWeek();

                                    if (item.week.contains(weekday)) {
                                        item.conti = 0;
                                        item.needUpload = true;
                                        streakChanged = true;
                                        break;
                                    }

                                    tempday = tempday.previousDay();
                                }
                            }
                        }
                    } else if (dayDiff != 0) {
                        for (UserHabit item : habits) {
                            if (item.lastUpdate != 0) {
                                item.conti = 0;
                                item.needUpload = true;
                            }
                        }
                        streakChanged = true;
                    }

                    // The whole list is saved and reported, not only the reset habits.
                    if (streakChanged) {
                        saveHabits(habits);
                        reportHabits(habits);
                    }
                }

                // The DAO must be on this uid before syncCheckIns queries unuploaded check-ins.
                checkInDao.switchUser(getUid());

                fetchSysTemplates();
                fetchHabits();
                uploadPendingHabits();
                syncCheckIns();

                HabitManager.this.refreshTemplates();
            }
        });
    }

    /**
     * Habits flagged for upload, in list order; reloads the cache first if the list is null.
     */
    private List<UserHabit> getPendingHabits() {
        List<UserHabit> pendingHabits = new ArrayList<>();

        if (habits == null) {
            habits = HabitManager.this.loadCachedHabits();
        }

        for (UserHabit item : habits) {
            if (item.isNeedUpload()) {
                pendingHabits.add(item);
            }
        }
        return pendingHabits;
    }

    // 提交未成功上传的变更过的习惯
    public void uploadPendingHabits() {
        List<UserHabit> pendingHabits = getPendingHabits();
        if (!EmptyCheck.isEmpty(pendingHabits)) {
            reportHabits(pendingHabits);
        }
    }

    /**
     * On failure nothing changes, so flagged habits stay pending until the next
     * uploadPendingHabits or report.
     */
    private void reportHabits(final List<UserHabit> habitList) {
        if (EmptyCheck.isEmpty(habitList)) {
            return;
        }

        // This local list shadows the field; the callback reaches the field through
        // HabitManager.this.habits.
        final List<ReportHabit> habits = new ArrayList<>();
        for (UserHabit item : habitList) {
            habits.add(new ReportHabit(item));
        }

        api.request(new ResultCallback<Data>() {

            @Override
            public void onResult(Result<Data> result) {
                if (result.isSuccess()) {
                    // 标记为已上传，避免ReportHabits返回后新加的条目被自动标记为已上传
                    for (UserHabit item : HabitManager.this.habits) {
                        if (habitList.contains(item)) {
                            item.markUploaded();
                        }
                    }

                    // Saved after marking so the marking survives a restart.
                    saveHabits(HabitManager.this.habits);
                }
            }
        }, new TypeReference<Result<Data>>() {

        }, "reportHabit", "uid", getUid(), "habit", habits);
    }

    /**
     * Reports every check-in the DAO holds as unuploaded.
     */
    public void syncCheckIns() {
        List<CheckIn> checkIns = checkInDao.queryUnuploaded();
        reportCheckIns(checkIns);
    }

    /**
     * LAST_PUNCH_TIME is shared by all habits and drives the streak checks in loadAll and
     * checkStreak.
     */
    public void punch(UserHabit habit) {
        PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.LAST_PUNCH_TIME, habit.lastUpdate);

        for (UserHabit item : habits) {
            // Matching uses equals, so the argument may be a different object than the list item
            // that receives its progress.
            if (!item.equals(habit)) {
                continue;
            }

            item.lastUpdate = habit.lastUpdate;
            item.conti = habit.conti;
            item.score = habit.score;
            item.total = habit.total;
            break;
        }

        saveHabits(habits);

        CheckIn checkIn = new CheckIn(habit, true);
        checkInDao.save(checkIn);

        // All unuploaded check-ins are reported, so ones left by earlier failed reports go along
        // with the new one.
        List<CheckIn> checkIns = checkInDao.queryUnuploaded();
        reportCheckIns(checkIns);

        // Called for its side effect: a record from another day is reset first, so a record from
        // yesterday with count 3 becomes 0 and this punch makes it 1.
        getTodayPunchCount();
        punchRecord.punchTime = habit.lastUpdate;
        punchRecord.punchCount++;
        PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.DATE_PUNCH_TIME, punchRecord);
    }

    /**
     * A record whose punchTime falls on another day, by DayRange equality, is replaced by a fresh
     * one and stored before the count is returned.
     */
    public int getTodayPunchCount() {
        if (punchRecord == null) {
            punchRecord = new PunchRecord();
        }

        DayRange tday = new DayRange(System.currentTimeMillis());
        DayRange pday = new DayRange(punchRecord.punchTime);
        if (!pday.equals(tday)) {
            punchRecord = new PunchRecord();
            PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.DATE_PUNCH_TIME, punchRecord);
        }

        return punchRecord.punchCount;
    }

    /**
     * On success the DAO marking is deferred through post; on failure the check-ins stay
     * unuploaded and go with the next punch or syncCheckIns.
     */
    private void reportCheckIns(final List<CheckIn> checkIns) {
        if (EmptyCheck.isEmpty(checkIns)) {
            return;
        }

        api.request(new ResultCallback<Data>() {

            @Override
            public void onResult(Result<Data> result) {
                if (result.isSuccess()) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            checkInDao.markUploaded(checkIns);
                        }
                    });
                }
            }
        }, new TypeReference<Result<Data>>() {

        }, "reportHabitCheckin", "uid", getUid(), "checkin", checkIns);
    }

    /**
     * Persisted per uid; ignoreUnknown lets stored JSON with extra fields still load. A new
     * record's punchTime is its creation time, so it counts as today.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class PunchRecord {

        public long punchTime = System.currentTimeMillis();
        public int punchCount = 0;
    }

    /**
     * On success the listener gets the new sid, which is also written to the habit and applied to
     * the list through modifyHabit, which saves and uploads pending habits.
     */
    public void shareHabit(final UserHabit habit) {
        api.request(new ResultCallback<ShareHabitData>() {

            @Override
            public void onResult(Result<ShareHabitData> result) {
                if (result.isSuccess()) {
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.HabitShareListener.class).onHabitShareSuccess(
                            result.getData().sid);
                    LogUtil.info(this, "share sid:%d", result.getData().sid);
                    habit.sid = result.getData().sid;
                    modifyHabit(habit);
                } else {
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.HabitShareListener.class).onHabitShareFailure(
                            result.getData().getCode(), result.getData().getMessage());
                }
            }
        }, new TypeReference<Result<ShareHabitData>>() {

        }, "shareHabit", "uid", getUid(), "milli", habit.milli, "name", habit.name, "alias",
                habit.alias, "tid",
                habit.tid, "time", habit.time, "week", habit.week, "rid", habit.rid, "color",
                habit.color, "remind", habit.remind, "vibrate", habit.vibrate);
    }

    /**
     * Answers twice when it can: first from the cached users of this sid in the deferred task,
     * then from the server, so the listener may see cached and then fresh data.
     */
    public void queryShareHabitUsers(final UserHabit habit) {
        // queryShareHabitUsers（首先从缓存中读取，再从网络读取）
        post(new Runnable(){

            @Override
            public void run() {
                if (EmptyCheck.isEmpty(shareHabitUsers)) {
                    shareHabitUsers = (HashMap<Long, ShareHabitUserData>)(PreferenceStore
                            .getValue(getContext(), getUid(), UidPreferenceKey.SHARE_HABIT_USER, new TypeReference<HashMap<Long, ShareHabitUserData>>(){

                            }));
                }

                if (shareHabitUsers == null) {
                    shareHabitUsers = new HashMap<>();
                }

                ShareHabitUserData shareHabitUserData = shareHabitUsers.get(habit.sid);
                if (shareHabitUserData != null) {
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.ShareHabitUserListener.class)
                            .onQueryShareHabitUserSuccess(shareHabitUserData.user, shareHabitUserData.score);
                }
            }
        });

        api.request(new ResultCallback<ShareHabitUserData>() {

            @Override
            public void onResult(Result<ShareHabitUserData> result) {
                if (result.isSuccess()) {
                    List shareHabitUserList = result.getData().user;
                    // The listener gets an empty list for a null user list, while the stored entry
                    // keeps the server object as received.
                    if (shareHabitUserList == null) {
                        shareHabitUserList = new ArrayList<>(); // 兼容server返回null的处理
                    }

                    shareHabitUsers.put(habit.sid, result.getData());
                    post(new Runnable(){

                        @Override
                        public void run() {
                            PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.SHARE_HABIT_USER, shareHabitUsers);
                        }
                    });

                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.ShareHabitUserListener.class).onQueryShareHabitUserSuccess(
                            shareHabitUserList, result.getData().score);
                } else {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.ShareHabitUserListener.class).onQueryShareHabitUserFailure(
                            result.getData().getCode(), result.getData().getMessage());
                }
            }
        }, new TypeReference<Result<ShareHabitUserData>>() {

        }, "getShareHabitUser", "sid", habit.sid, "uid", getUid());
    }

    /**
     * Offline only shows a toast, with no listener call. A habit already in the local list is
     * answered from there with create set to false; otherwise the server is asked.
     */
    public void getSharedHabit(final int sid) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToastById(getContext(), R.string.join_habit_fail);
            return;
        }

        try {
            UserHabit habit = findHabitBySid(sid);
            if (habit != null) {
                habit.create = false;
                NotificationCenter.INSTANCE.getObserver(
                        HabitCallbacks.HabitGetListener.class).onGetHabitSuccess(habit);
                return;
            }
        } catch (Exception e) {
            // ignored; falls back to the server query
        }

        api.request(new ResultCallback<JoinShareHabitData>() {

            @Override
            public void onResult(Result<JoinShareHabitData> result) {
                if (result.isSuccess()) {
                    UserHabit habit = result.getData().habit;
                    // The alias of a server habit is cleared before it is passed on.
                    habit.alias = "";
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.HabitGetListener.class).onGetHabitSuccess(habit);
                } else {
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.HabitGetListener.class).onGetHabitFailure(
                            result.getData().getCode(), result.getData().getMessage(),
                            result.getData().habit);
                }
            }
        }, new TypeReference<Result<JoinShareHabitData>>() {

        }, "getShareHabit", "sid", sid, "uid", getUid());
    }

    /**
     * The sid is cast to int. Offline only shows a toast; a habit already in the list is answered
     * locally with create set to false and no request.
     */
    public void joinSharedHabit(final UserHabit habitInfo) {
        final int sid = (int) habitInfo.sid;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToastById(getContext(), R.string.join_habit_fail);
            return;
        }

        try {
            UserHabit habit = findHabitBySid(sid);
            if (habit != null) {
                habit.create = false;
                NotificationCenter.INSTANCE.getObserver(
                        HabitCallbacks.HabitJoinListener.class).onJoinHabitSuccess(habit);
                return;
            }
        } catch (Exception e) {
            // ignored; falls back to the server request
        }

        api.request(new ResultCallback<JoinShareHabitData>() {

            @Override
            public void onResult(Result<JoinShareHabitData> result) {
                if (result.isSuccess()) {
                    UserHabit habit = result.getData().habit;
                    habit.alias = "";
                    // A reply for another sid is only logged and the listener is not called, but
                    // the habit is still reported and the list refetched below.
                    if (habit.sid == sid) {
                        NotificationCenter.INSTANCE.getObserver(
                                HabitCallbacks.HabitJoinListener.class).onJoinHabitSuccess(habit);
                    } else {
                        LogUtil.warn(this, "on join share habit fail, reason: " +
                                "input sid:%d,get sid:%d", sid, habit.sid);
                    }

                    // keep the locally chosen name, alias, color and time
                    habit.name = habitInfo.name;
                    habit.alias = habitInfo.alias;
                    habit.color = habitInfo.color;
                    habit.time = habitInfo.time;

                    // Only the joined habit is reported. It enters the local list only through
                    // fetchHabits, so reportHabits' marking finds no list item for it. The
                    // listener was handed this same object, so it sees the name, alias, color and
                    // time set above only if it reads them later.
                    List<UserHabit> habitList = new ArrayList<>();
                    habitList.add(habit);
                    reportHabits(habitList);
                    fetchHabits();
                } else {
                    NotificationCenter.INSTANCE.getObserver(
                            HabitCallbacks.HabitJoinListener.class).onJoinHabitFailure(
                            result.getData().getCode(), result.getData().getMessage(),
                            result.getData().habit);
                }
            }
        }, new TypeReference<Result<JoinShareHabitData>>() {

        }, "joinShareHabit", "sid", sid, "uid", getUid());
    }

    /**
     * On failure the listener gets false, zero score and rank, and an empty list.
     */
    public void queryHabitRank() {
        api.request(new ResultCallback<RankData>() {

            @Override
            public void onResult(Result<RankData> result) {
                if (result.isSuccess()) {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.HabitRankListener.class).onHabitRankAck(
                            true,
                            result.getData().score,
                            result.getData().userRank,
                            result.getData().rank);
                } else {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.HabitRankListener.class).onHabitRankAck(
                            false, 0, 0, new ArrayList<>());
                }
            }
        }, new TypeReference<Result<RankData>>() {

        }, "getHabitCheckinRank", "uid", getUid());
    }

    // 判断是否有敏感字
    public void checkSensitiveWord(final String msg) {
        // No request is sent while offline; the listener is answered at once.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            NotificationCenter.INSTANCE.getObserver(HabitCallbacks.SensitiveWordListener.class).onIsSensitiveWord(false, true);
            return;
        }

        api.request(new ResultCallback<IsSensitiveWordData>() {

            @Override
            public void onResult(Result<IsSensitiveWordData> result) {
                // The callback arguments are (checked, sensitive). A successful result gives
                // (true, censor). Being offline and a failed request give (false, true).
                if (result.isSuccess() && !result.getData().censor) {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.SensitiveWordListener.class).onIsSensitiveWord(true,
                            false);
                } else if (result.isSuccess()) {
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.SensitiveWordListener.class).onIsSensitiveWord(true,
                            true);
                } else {
                    NetworkUtils.isNetworkAvailable(getContext());
                    NotificationCenter.INSTANCE.getObserver(HabitCallbacks.SensitiveWordListener.class).onIsSensitiveWord(
                            false, true);
                }
            }
        }, new TypeReference<Result<IsSensitiveWordData>>() {

        }, "isCensor", "word", msg);
    }

    /**
     * Appends the habit, saves, reschedules alarms and reports all flagged habits; the new one
     * goes with them only if it is flagged for upload. Always returns true.
     */
    public boolean addHabit(UserHabit habit) {
        HabitColorManager.INSTANCE.advanceColor();
        habits.add(habit);

        saveHabits(habits);

        Alarm.scheduleNextAlarm();

        reportHabits(getPendingHabits());
        return true;
    }

    /**
     * Copies the argument onto the first equal list item through reset. Without an equal item the
     * list is unchanged, yet it is still saved and pending habits are uploaded.
     */
    public void modifyHabit(UserHabit habit) {
        for (UserHabit item : habits) {
            if (item.equals(habit)) {
                item.reset(habit);
                break;
            }
        }
        LogUtil.warn(this, "modify habit:%s", habit);
        Alarm.scheduleNextAlarm();

        saveHabits(habits);
        uploadPendingHabits();
    }

    /**
     * Removes the first equal item; breaking right after the removal keeps the for-each loop from
     * going on over the changed list, which would throw ConcurrentModificationException.
     */
    public void deleteHabit(UserHabit habit) {
        for (UserHabit item : habits) {
            if (item.equals(habit)) {
                habits.remove(item);
                break;
            }
        }

        saveHabits(habits);

        Alarm.scheduleNextAlarm();

        List<UserHabit> pendingHabits = getPendingHabits();
        // The removed habit is no longer in the list, so it is added to the batch by hand; for the
        // same reason reportHabits' marking skips it.
        pendingHabits.add(habit);

        reportHabits(pendingHabits);
    }

    /**
     * tid and milli together pick a habit; null when none matches.
     */
    public UserHabit findHabit(int tid, long milli) {
        for (UserHabit item : habits) {
            if (item.tid == tid && item.milli == milli) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void onLoginVerify() {
        // do nothing
    }

    @Override
    public void onLoginSuccess() {
        // getUid now reads the new session's uid, so per-uid state is reloaded for it.
        loadAll();
    }

    @Override
    public void onLoginFail(int errCode) {
        // do nothing
    }

    @Override
    public void onLogout() {
        // Only the in-memory list is cleared; cached per-uid data stays under the old uid's keys,
        // and fields such as punchRecord and shareHabitUsers keep their values until replaced.
        habits.clear();
    }

    /**
     * Same rule as the first pass in loadAll, applied to the current list without its conti check;
     * on any change the whole list is saved and reported.
     */
    public void resetMissedStreaks() {
        boolean streakChanged = false;

        for (UserHabit item : habits) {
            if (item.lastUpdate != 0 && item.yesterdayMissPunched()) {
                item.conti = 0;
                item.needUpload = true;
                streakChanged = true;
            }
        }

        if (streakChanged) {
            saveHabits(habits);
            reportHabits(habits);
        }
    }


    // 判断习惯是否连续中断
    public void checkStreak(UserHabit targetItem) {
        // Resets one habit's streak if it has lapsed. Never-punched habits and ones for which
        // hasPunched holds are left as they are.
        if (targetItem.lastUpdate == 0 || targetItem.hasPunched()) {
            return;
        }

        boolean streakChanged = false;
        // The argument and the equal list item are both reset, so a caller holding a copy sees the
        // new streak; only the list item is flagged for upload.
        if (targetItem.yesterdayMissPunched()) {
            for (UserHabit item : habits) {
                if (item.equals(targetItem)) {
                    targetItem.conti = 0;
                    item.conti = 0;
                    item.needUpload = true;
                    streakChanged = true;
                    break;
                }
            }
        } else {
            if (targetItem.conti != 0) {
                // LAST_PUNCH_TIME is written by punch for any habit, so a punch on another habit
                // today gives dayDiff 0 and leaves this streak alone.
                lastPunchTime = PreferenceStore.getValue(getContext(), getUid(), UidPreferenceKey.LAST_PUNCH_TIME, Long.class);
                if (lastPunchTime != null) {
                    DayRange lastPunchDay = new DayRange(lastPunchTime);
                    DayRange todayRange = new DayRange(System.currentTimeMillis());

                    long diff = todayRange.getDayStart() - lastPunchDay.getDayStart();
                    int dayDiff = (int) (diff / (86400 * 1000));
                    if (dayDiff == 0) {
                        // Last punch was today: nothing to reset.
                        ;
                    } else if (dayDiff > 0 && dayDiff < 7) {
                        // This is the same walk as in loadAll: the days after the last punch and
                        // before today are checked, and the first scheduled one resets the streak.
                        DayRange tempday = todayRange.previousDay();
                        for (int i = 0; i < dayDiff - 1; i++) {
                            int weekday = tempday.getDayOfWeek();

                            if (!targetItem.week.contains(weekday)) {
                                tempday = tempday.previousDay();
                                continue;
                            }
                            targetItem.conti = 0;
                            targetItem.needUpload = true;
                            streakChanged = true;
                            break;

                        }
                    } else {
                        // Seven or more days, or a negative gap, ends the streak.
                        targetItem.conti = 0;
                        targetItem.needUpload = true;
                        streakChanged = true;
                    }
                }
            }
        }

        if (streakChanged) {

            saveHabits(habits);
            reportHabits(habits);
        }
    }

    /**
     * The request goes out only while the stored flag is missing or false, and its reply stores
     * true or false, so a failure is retried on the next call and a success is never repeated for
     * that uid.
     */
    public void fetchHabitVision() {
        habitVisionDone = PreferenceStore.getValue(getContext(), getUid(), UidPreferenceKey.HABIT_VISION, Boolean.class);
        if (habitVisionDone == null || !habitVisionDone) {
            api.request(new ResultCallback<Data>() {
                @Override
                public void onResult(Result<Data> result) {
                    if (result.isSuccess()) {
                        PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.HABIT_VISION, true);
                    } else {
                        PreferenceStore.putValue(getContext(), getUid(), UidPreferenceKey.HABIT_VISION, false);
                    }
                }
            }, new TypeReference<Result<Data>>() {

            }, "changeTemplate2Habit", "uid", getUid());
        }
    }

    /**
     * Counts habits for which todayRepeat and reminded hold and hasPunched does not.
     */
    public int countPendingReminders() {
        int count = 0;
        for (UserHabit item : habits) {
            if (item.todayRepeat() && !item.hasPunched() && item.reminded()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Goes through getHabits, so an empty list first reloads the cache.
     */
    public int getHabitCount() {
        return getHabits().size();
    }

    /** The habit whose detail screen is open. */
    public void setCurrentHabit(UserHabit habit) {
        currentHabit = habit;
    }

    /**
     * A reminder for the habit fired (its notification or punch dialog is shown): its streak is
     * checked first, so a punch from the reminder continues or restarts it correctly.
     */
    public void updatePunchCard(int typeId, long createTime) {
        UserHabit habit = findHabit(typeId, createTime);
        if (habit != null) {
            checkStreak(habit);
        }
    }

    /**
     * Sum of total over all habits in the list, as an int.
     */
    public int getTotalPunches() {
        int total = 0;
        for (UserHabit item : habits) {
            total += item.total;
        }

        return total;
    }

    /**
     * The total comes from the list item with the same tid and milli, 0 when there is none, and
     * the name from the argument; null gives an empty string.
     */
    public String getShareText(UserHabit habit) {
        if (habit == null) {
            return "";
        }

        int tid = (int) habit.tid;

        long milli = habit.milli;
        int total = 0;
        for (UserHabit item : habits) {
            if (item.tid == tid) {
                if (item.milli == milli) {
                    total = item.total;
                    break;
                }
            }
        }

        return getShareText(tid, habit.name, total);
    }

    /**
     * The share text of template tid for a name and a total (a habit's or a punch card's).
     */
    public String getShareText(int tid, String name, int total) {
        // The template is entry tid - 1 of punch_card_share when 1 <= tid <= its length; otherwise
        // it stays empty and the numbered cases below return an empty string.
        Resources res = getContext().getResources();
        String shareTextMold = "";
        String[] shareTexts = res.getStringArray(R.array.punch_card_share);
        if (shareTexts.length >= tid && tid > 0) {
            shareTextMold = shareTexts[tid - 1];
        }

        String ret = "";
        // Each numbered tid fills its template with total times a fixed factor; for example total
        // 5 gives 150 for tid 2 and 500 for tid 9.
        switch (tid) {
            case 4:
            case 6:
            case 7:
            case 11:
            case 13:
            case 14:
            case 17:
            case 18:
                ret = String.format(shareTextMold, total);
                break;

            // The factor depends on the locale: total 7 gives 14 in Chinese locales and 140
            // otherwise.
            case 1:
                ret = LocaleUtils.isSimplifiedChinese() || LocaleUtils.isTraditionalChinese() ?
                        String.format(shareTextMold, total * 2) :
                        String.format(shareTextMold, total * 20);
                break;

            case 2:
                ret = String.format(shareTextMold, total * 30);
                break;

            case 3:
                ret = String.format(shareTextMold, total * 30);
                break;

            case 5:
                ret = String.format(shareTextMold, total);
                break;

            case 8:
                ret = String.format(shareTextMold, total * 30);
                break;

            case 9:
                ret = String.format(shareTextMold, total * 100);
                break;

            case 10:
                ret = String.format(shareTextMold, total * 50);
                break;

            case 12:
                ret = String.format(shareTextMold, total * 3);
                break;

            case 15:
                ret = String.format(shareTextMold, total * 32);
                break;

            // Two values: total twice in Chinese locales, otherwise total and total times 100, for
            // example 4 and 400.
            case 16:
                if (LocaleUtils.isSimplifiedChinese() || LocaleUtils.isTraditionalChinese()) {
                    ret = String.format(shareTextMold, total, total);
                } else {
                    ret = String.format(shareTextMold, total, total * 100);
                }
                break;

            // tid 0, negative tids and tids above 18 use the generic text with the habit name, or
            // the punch string when name is null, and the total as text.
            default:
                String punch = getString(R.string.punch);
                String habitName = name != null ? name : punch;
                ret = getString(R.string.default_punch_card_share_text, habitName, String.valueOf(total));
                break;
        }

        return ret;
    }
}
