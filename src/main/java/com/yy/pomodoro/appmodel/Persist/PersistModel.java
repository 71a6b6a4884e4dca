package com.yy.pomodoro.appmodel.Persist;

import android.content.Context;
import android.util.Pair;

import com.j256.ormlite.support.ConnectionSource;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.appmodel.dao.CheckInDao;
import com.yy.pomodoro.appmodel.jsonresult.CheckIn;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.listener.PersistCallbacks;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.util.DateUtils.DayRange;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Model of the punch-card templates (the older form of habits): the user's templates and their
 * punch records, keyed by (tid, slot millis). System templates, check-in upload and the user come
 * from HabitManager, which does the same work for habits.
 */
public class PersistModel {

    private final LinkedHashMap<Integer, UserTemplate> userTemplates = new LinkedHashMap<Integer, UserTemplate>();
    private final HashMap<Pair<Integer, Long>, PersistRecord> persistRecords = new HashMap<Pair<Integer, Long>, PersistRecord>();
    private CheckInDao checkInDao;
    private HabitCallbacks.TemplateListener templateListener;

    public void initDao(ConnectionSource connectionSource) {
        checkInDao = new CheckInDao(connectionSource);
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

    private static long timeOfDay(String str) {
        StringTokenizer st = new StringTokenizer(str, ":");
        int hours = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        int minutes = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
        return (hours * 60 + minutes) * 60 * 1000L;
    }
}
