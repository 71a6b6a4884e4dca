package com.yy.pomodoro.appmodel.Persist;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.ApiRequester;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.appmodel.dao.CheckInDao;
import com.yy.pomodoro.appmodel.jsonresult.CheckIn;
import com.yy.pomodoro.appmodel.jsonresult.Data;
import com.yy.pomodoro.appmodel.jsonresult.MyPersistData;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecordData;
import com.yy.pomodoro.appmodel.jsonresult.Result;
import com.yy.pomodoro.appmodel.jsonresult.ShareTemplateData;
import com.yy.pomodoro.appmodel.jsonresult.ShareTemplateUser;
import com.yy.pomodoro.appmodel.jsonresult.ShareTemplateUserData;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplateData;
import com.yy.pomodoro.appmodel.listener.PersistCallbacks;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.util.DateUtils.DayRange;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.EmptyCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Model of the punch-card templates (the older form of habits): the user's templates and their
 * punch records, keyed by (tid, slot millis). System templates, check-in upload, the user and the
 * share text come from HabitManager, which does the same work for habits. Templates, records and
 * shares go to the server through ApiRequester; its answers are applied on the main thread. They are
 * held for one user: another user's login (or a logout) drops them.
 */
public class PersistModel implements LoginCallbacks.LoginListener {

    private final LinkedHashMap<Integer, UserTemplate> userTemplates = new LinkedHashMap<Integer, UserTemplate>();
    private final HashMap<Pair<Integer, Long>, PersistRecord> persistRecords = new HashMap<Pair<Integer, Long>, PersistRecord>();
    /** Records not yet on the server, oldest first. */
    private final List<PersistRecord> pendingRecords = new ArrayList<PersistRecord>();
    /** The share score of each shared template, by sid, as last fetched. */
    private final HashMap<Long, Integer> shareUserScores = new HashMap<Long, Integer>();
    private CheckInDao checkInDao;
    private HabitCallbacks.TemplateListener templateListener;
    private ApiRequester api;
    /** The user whose templates and records are held. */
    private long owner = getUid();

    public PersistModel() {
        NotificationCenter.INSTANCE.addObserver(this);
    }

    public void initDao(ConnectionSource connectionSource) {
        checkInDao = new CheckInDao(connectionSource);
    }

    public void setApi(ApiRequester api) {
        this.api = api;
    }

    private static long getUid() {
        return AppModel.INSTANCE.getUserSession().getUid();
    }

    public static String getPunchNotifyText(Context context, int tid) {
        UserTemplate template = AppModel.INSTANCE.getTemplateModel().getTemplate(tid);
        return String.format(context.getString(R.string.punch_card_notify), template == null ? "" : template.name);
    }

    public UserTemplate getTemplate(int tid) {
        return userTemplates.get(tid);
    }

    public LinkedHashMap<Integer, UserTemplate> getUserTemplates() {
        return userTemplates;
    }

    public void updateUserTemplate(int tid, UserTemplate template) {
        userTemplates.put(tid, template);
    }

    /**
     * A new or edited template replaces the one with its tid; the list's listeners are told.
     */
    public void addUserTemplate(UserTemplate template) {
        template.isUploaded = false;
        userTemplates.put(template.tid, template);
        NotificationCenter.INSTANCE.getObserver(PersistCallbacks.PersistTemplateListener.class).onMyPersistTemplateAck();
    }

    public void saveUserTemplate(UserTemplate template) {
        addUserTemplate(template);
    }

    public UserTemplate createUserTemplate(SysTemplate template) {
        return new UserTemplate(template);
    }

    /**
     * The system templates come from HabitManager; its answer is handed on to SysTemplateListener.
     */
    public void querySysTemplates() {
        if (templateListener == null) {
            // NotificationCenter holds observers weakly, so the model keeps this one.
            templateListener = new HabitCallbacks.TemplateListener() {
                @Override
                public void onTemplateAck(List<SysTemplate> data, long startTimespan, long endTimespan) {
                    NotificationCenter.INSTANCE.getObserver(ShareTemplateCallbacks.SysTemplateListener.class).onSysTemplateAck(getSysTemplates());
                }

                @Override
                public void onGetTemplateFailure(int code, String msg) {
                }
            };
            NotificationCenter.INSTANCE.addObserver(templateListener);
        }
        AppModel.INSTANCE.getHabitManager().fetchSysTemplates();
    }

    /**
     * The system templates, each marked add when the user has a card made from it.
     */
    public List<SysTemplate> getSysTemplates() {
        List<SysTemplate> templates = AppModel.INSTANCE.getHabitManager().getSysTemplates();
        for (SysTemplate template : templates) {
            template.add = userTemplates.containsKey(template.id);
        }
        return templates;
    }

    public void markTemplateRead(SysTemplate template) {
        template.newTemplate = false;
    }

    public UserTemplate findUserTemplate(int tid) {
        return userTemplates.get(tid);
    }

    public SysTemplate getSysTemplate(int tid) {
        for (SysTemplate template : AppModel.INSTANCE.getHabitManager().getSysTemplates()) {
            if (template.id == tid) {
                return template;
            }
        }
        return null;
    }

    public HashMap<Pair<Integer, Long>, PersistRecord> getPersistRecords() {
        return persistRecords;
    }

    public void addPersistRecord(PersistRecord record) {
        persistRecords.put(new Pair<Integer, Long>(record.tid, record.time), record);
        pendingRecords.add(record);
    }

    public void addPersistRecords(List<PersistRecord> records) {
        for (PersistRecord record : records) {
            addPersistRecord(record);
        }
    }

    /**
     * The template's records on that day, by time.
     */
    public List<PersistRecord> getPunchRecords(int tid, DateUtils2.DayRange day) {
        List<PersistRecord> records = new ArrayList<PersistRecord>();
        for (PersistRecord record : persistRecords.values()) {
            if (record.tid == tid && record.time >= day.getDayStart() && record.time < day.getDayEnd()) {
                records.add(record);
            }
        }
        Collections.sort(records, BY_TIME);
        return records;
    }

    /**
     * The punch record furthest back in time (the last one reached going back through the days),
     * or null.
     */
    public PersistRecord getLastPunchRecord() {
        PersistRecord last = null;
        for (PersistRecord record : persistRecords.values()) {
            if (last == null || record.time < last.time) {
                last = record;
            }
        }
        return last;
    }

    /**
     * The latest record not yet on the server, or null.
     */
    public PersistRecord getPendingRecord() {
        PersistRecord pending = null;
        for (PersistRecord record : pendingRecords) {
            if (pending == null || record.time > pending.time) {
                pending = record;
            }
        }
        return pending;
    }

    /**
     * Punched slots of the template, all told.
     */
    public int getCheckInCount(int tid) {
        int count = 0;
        for (PersistRecord record : persistRecords.values()) {
            if (record.tid == tid && record.status == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Punched slots of the template in a row, back from its latest record.
     */
    public int getCheckInTotal(int tid) {
        List<PersistRecord> records = new ArrayList<PersistRecord>();
        for (PersistRecord record : persistRecords.values()) {
            if (record.tid == tid) {
                records.add(record);
            }
        }
        Collections.sort(records, BY_TIME);
        int count = 0;
        for (int i = records.size() - 1; i >= 0 && records.get(i).status == 1; i--) {
            count++;
        }
        return count;
    }

    private static final Comparator<PersistRecord> BY_TIME = new Comparator<PersistRecord>() {
        @Override
        public int compare(PersistRecord lhs, PersistRecord rhs) {
            return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
        }
    };

    /**
     * Sends the records not yet on the server.
     */
    public void uploadRecords() {
        if (pendingRecords.isEmpty()) {
            return;
        }
        final List<PersistRecord> records = new ArrayList<PersistRecord>(pendingRecords);
        api.request(ApiRequester.onMainThread(new ApiRequester.ResultCallback<Data>() {
            @Override
            public void onResult(Result<Data> result) {
                if (result.isSuccess()) {
                    for (PersistRecord record : records) {
                        record.markUploaded();
                    }
                    pendingRecords.removeAll(records);
                }
            }
        }), new TypeReference<Result<Data>>() {
        }, "reportPersistRecord", "uid", getUid(), "record", records);
    }

    /**
     * Sends the records not yet on the server and takes in the ones it holds (a local record of the
     * same slot is kept); the punch listeners are told.
     */
    public void syncPunchRecords() {
        uploadRecords();
        api.request(ApiRequester.onMainThread(new ApiRequester.ResultCallback<PersistRecordData>() {
            @Override
            public void onResult(Result<PersistRecordData> result) {
                if (result.isSuccess() && result.getData().record != null) {
                    for (PersistRecord record : result.getData().record) {
                        Pair<Integer, Long> key = new Pair<Integer, Long>(record.tid, record.time);
                        if (!persistRecords.containsKey(key)) {
                            record.markUploaded();
                            persistRecords.put(key, record);
                        }
                    }
                    NotificationCenter.INSTANCE.getObserver(PersistCallbacks.PunchTimeListener.class).onPunchTimeAck();
                }
            }
        }), new TypeReference<Result<PersistRecordData>>() {
        }, "getPersistRecord", "uid", getUid());
    }

    /**
     * Sends the templates not yet on the server; a deleted one (state -1) is dropped once the server
     * has it.
     */
    public void reportUnuploadedTemplates() {
        final List<UserTemplate> templates = new ArrayList<UserTemplate>();
        for (UserTemplate template : userTemplates.values()) {
            if (!template.isUploaded) {
                templates.add(template);
            }
        }
        if (templates.isEmpty()) {
            return;
        }
        api.request(ApiRequester.onMainThread(new ApiRequester.ResultCallback<Data>() {
            @Override
            public void onResult(Result<Data> result) {
                if (result.isSuccess()) {
                    for (UserTemplate template : templates) {
                        template.markUploaded();
                        if (template.state == -1 && userTemplates.get(template.tid) == template) {
                            userTemplates.remove(template.tid);
                        }
                    }
                }
            }
        }), new TypeReference<Result<Data>>() {
        }, "reportUserTemplate", "uid", getUid(), "template", templates);
    }

    /**
     * Sends the local changes and takes in the user's templates from the server (a local one not yet
     * sent is kept); the list's listeners are told.
     */
    public void refreshPersistData() {
        reportUnuploadedTemplates();
        api.request(ApiRequester.onMainThread(new ApiRequester.ResultCallback<MyPersistData>() {
            @Override
            public void onResult(Result<MyPersistData> result) {
                if (result.isSuccess()) {
                    if (result.getData().template != null) {
                        for (UserTemplate template : result.getData().template) {
                            UserTemplate local = userTemplates.get(template.tid);
                            if (local == null || local.isUploaded) {
                                template.markUploaded();
                                userTemplates.put(template.tid, template);
                            }
                        }
                    }
                    NotificationCenter.INSTANCE.getObserver(PersistCallbacks.PersistTemplateListener.class).onMyPersistTemplateAck();
                }
            }
        }), new TypeReference<Result<MyPersistData>>() {
        }, "getUserTemplate", "uid", getUid());
    }

    /**
     * Deletes the template and its records; the server is told.
     */
    public void deleteUserTemplate(int tid) {
        UserTemplate template = userTemplates.get(tid);
        if (template == null) {
            return;
        }
        template.state = -1;
        template.isUploaded = false;
        for (Pair<Integer, Long> key : new ArrayList<Pair<Integer, Long>>(persistRecords.keySet())) {
            if (key.first == tid) {
                pendingRecords.remove(persistRecords.remove(key));
            }
        }
        reportUnuploadedTemplates();
    }

    /**
     * Shares the template: the server gives it a share id (sid), handed to ShareTemplateListener.
     */
    public void shareTemplate(UserTemplate template) {
        api.request(new ApiRequester.ResultCallback<ShareTemplateData>() {
            @Override
            public void onResult(Result<ShareTemplateData> result) {
                NotificationCenter.INSTANCE.getObserver(ShareTemplateCallbacks.ShareTemplateListener.class)
                        .onShareTemplate(result.isSuccess(), result.isSuccess() ? result.getData().sid : 0);
            }
        }, new TypeReference<Result<ShareTemplateData>>() {
        }, "shareTemplate", "uid", getUid(), "tid", template.tid, "name", template.name, "time", template.time,
                "week", template.week, "color", template.color, "image", template.image, "des", template.des,
                "rid", template.rid);
    }

    /**
     * The users of the shared template and the share's score, handed to ShareTemplateUserListener.
     */
    public void fetchShareTemplateUsers(final long sid) {
        api.request(ApiRequester.onMainThread(new ApiRequester.ResultCallback<ShareTemplateUserData>() {
            @Override
            public void onResult(Result<ShareTemplateUserData> result) {
                if (result.isSuccess()) {
                    List<ShareTemplateUser> users = result.getData().user;
                    shareUserScores.put(sid, result.getData().score);
                    NotificationCenter.INSTANCE.getObserver(ShareTemplateCallbacks.ShareTemplateUserListener.class)
                            .onShareTemplateUserAck(users == null ? new ArrayList<ShareTemplateUser>() : users,
                                    result.getData().score);
                }
            }
        }), new TypeReference<Result<ShareTemplateUserData>>() {
        }, "getShareTemplateUser", "sid", sid, "uid", getUid());
    }

    /**
     * The share's score as last fetched, 0 before that.
     */
    public int getShareUserScore(long sid) {
        Integer score = shareUserScores.get(sid);
        return score == null ? 0 : score;
    }

    /**
     * Looks up a shared template by its share id; handed to GetShareTemplateListener.
     */
    public void getShareTemplate(String joinId) {
        api.request(new ApiRequester.ResultCallback<UserTemplateData>() {
            @Override
            public void onResult(Result<UserTemplateData> result) {
                NotificationCenter.INSTANCE.getObserver(ShareTemplateCallbacks.GetShareTemplateListener.class)
                        .onGetShareTemplate(result.isSuccess(), result.isSuccess() ? result.getData().template : null);
            }
        }, new TypeReference<Result<UserTemplateData>>() {
        }, "getShareTemplate", "sid", Long.parseLong(joinId), "uid", getUid());
    }

    /**
     * Joins the user to a shared template; handed to JoinShareTemplateListener with the server's
     * code on failure (-2: no such share).
     */
    public void joinShareTemplate(String joinId) {
        api.request(new ApiRequester.ResultCallback<Data>() {
            @Override
            public void onResult(Result<Data> result) {
                NotificationCenter.INSTANCE.getObserver(ShareTemplateCallbacks.JoinShareTemplateListener.class)
                        .onJoinShareTemplate(result.isSuccess(), result.getData().getCode());
            }
        }, new TypeReference<Result<Data>>() {
        }, "joinShareTemplate", "sid", Long.parseLong(joinId), "uid", getUid());
    }

    /**
     * The share text of the template, as HabitManager words it for habits, with its punched slots.
     */
    public String formatShareText(int tid) {
        UserTemplate template = userTemplates.get(tid);
        return AppModel.INSTANCE.getHabitManager().getShareText(tid, template == null ? null : template.name,
                getCheckInCount(tid));
    }

    /**
     * The bundled picture for a template without a picture address, 0 when it has one (the picture
     * is loaded from it).
     */
    public int drawableForPersist(int tid) {
        UserTemplate template = userTemplates.get(tid);
        return template != null && !EmptyCheck.isEmpty(template.image) ? 0 : R.drawable.persist_default;
    }

    /**
     * True when a slot of the template on that day is over (10 minutes late) without a punched record.
     */
    public boolean hasMissedPunch(DayRange day, int tid) {
        UserTemplate template = userTemplates.get(tid);
        if (template == null || template.time == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (String time : template.time) {
            long slot = day.getStartMillis() + timeOfDay(time);
            if (slot + 600000 >= now) {
                continue;
            }
            PersistRecord record = persistRecords.get(new Pair<Integer, Long>(tid, slot));
            if (record == null || record.status != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Punched slots of all templates today.
     */
    public int getPunchCount() {
        DayRange today = new DayRange(System.currentTimeMillis());
        int count = 0;
        for (PersistRecord record : persistRecords.values()) {
            if (record.status == 1 && record.time >= today.getStartMillis() && record.time < today.getEndMillis()) {
                count++;
            }
        }
        return count;
    }

    public long getComboCount(int tid) {
        UserTemplate template = userTemplates.get(tid);
        return template == null ? 0 : template.conti;
    }

    /**
     * Check-ins share the habits' table, so HabitManager uploads them with its own.
     */
    public void addCheckIn(CheckIn checkIn) {
        checkInDao.switchUser(AppModel.INSTANCE.getUserSession().getUid());
        checkInDao.save(checkIn);
    }

    public void syncCheckIns() {
        AppModel.INSTANCE.getHabitManager().syncCheckIns();
    }

    /**
     * Ring names by ring index, in the settings' order.
     */
    public LinkedHashMap<Integer, String> getRingNames() {
        LinkedHashMap<Integer, String> names = new LinkedHashMap<Integer, String>();
        List<IntPair> rings = AppModel.INSTANCE.getSettingsProxy().getRingOptions();
        for (int i = 0; i < rings.size(); i++) {
            names.put(i, AppModel.INSTANCE.getContext().getString(rings.get(i).first));
        }
        return names;
    }

    @Override
    public void onLoginSuccess() {
        dropOtherUsersData();
    }

    @Override
    public void onLoginFail(int code) {
    }

    @Override
    public void onLoginVerify() {
    }

    @Override
    public void onLogout() {
        dropOtherUsersData();
    }

    /** Another user's templates, records and share scores are dropped; the screens fetch this user's. */
    private void dropOtherUsersData() {
        if (owner != getUid()) {
            owner = getUid();
            userTemplates.clear();
            persistRecords.clear();
            pendingRecords.clear();
            shareUserScores.clear();
        }
    }

    private static long timeOfDay(String str) {
        StringTokenizer st = new StringTokenizer(str, ":");
        int hours = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        int minutes = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        return (hours * 60 + minutes) * 60 * 1000L;
    }
}
