/*
 * Keeps the user's notification and app preferences: the ring sound choice and vibration flag go
 * through PreferenceStore, share type and super mode live in a SharedPreferences file picked by
 * whether the app runs in international mode, and the remind quiet hours, home page and a
 * shown-once flag are read from PreferenceStore on each call. init must run before the getters,
 * because it loads share type and super mode and fills the cached ring index (default 1) and
 * vibrate flag (default true). Setters write to storage right away, so the cached fields and
 * stored values stay in step.
 */
package com.yy.pomodoro.appmodel.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.domain.RemindSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Ring, vibration, share type, super mode, remind and home page settings.
 */
public final class AppSettings extends AppCoreModule {
    private final String superModeKey = "SuperMode";
    private final String shareTypeKey = "ShareType";
    /**
     * The two file names keep separate share type and super mode values for international and
     * domestic mode; the keys above name the entries inside whichever file is chosen.
     */
    private final String settingsFileKey = "SettingsFile";
    private final String internationalSettingsFileKey = "InternationalSettingsFile";

    private boolean vibrate;

    /**
     * Index into ringOptions; it is not range-checked when set, so readers fall back on their own
     * when it is past the end.
     */
    private int ringIndex;

    @Override
    public final void init(Application app, Handler handler) {
        super.init(app, handler);
        loadPrefs();
        Integer index = PreferenceStore.getValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.NOTIFICATION_RING, Integer.class);
        if (index == null) {
            // With no stored value the second option is used, which is the ring_warm label paired
            // with punch_card_0.
            ringIndex = 1;
        } else {
            ringIndex = index;
        }
        Boolean storedVibrate = PreferenceStore.getValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.NOTIFICATION_VIBRATE, Boolean.class);
        if (storedVibrate == null) {

            vibrate = true;
        } else {

            vibrate = storedVibrate;
        }
    }

    public final int getRingResId() {
        // An index at or past the end gives the first option's sound, e.g. index 9 with nine
        // options gives plant_success; index 8 gives 0, the value paired with the ring_none label.
        return ringIndex < ringOptions.length ? ringOptions[ringIndex].second : R.raw.plant_success;
    }

    public final void setRingIndex(int ringIndex) {
        // Persists first, then updates the cached index that getRingResId and getRingIndex read.
        PreferenceStore.putValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.NOTIFICATION_RING, ringIndex);
        this.ringIndex = ringIndex;
    }

    public final int getRingIndex() {
        return ringIndex;
    }



    /**
     * Returns a new list each call, so adding or removing items does not change ringOptions,
     * though the IntPair items are the same objects.
     */
    public final List<IntPair> getRingOptions() {
        IntPair[] src = ringOptions;
        List<IntPair> list = new ArrayList<>();
        if (src == null || src.length == 0) {
            return list;
        }
        for (IntPair item : src) {
            list.add(item);
        }
        return list;
    }



    /**
     * 是否震动
     */
    public final boolean isVibrate() {
        return vibrate;
    }

    public final void toggleVibrate() {
        // Flips the cached flag and then stores the new value, so the two never differ after the
        // call.
        vibrate = !vibrate;

        PreferenceStore.putValue(AppModel.INSTANCE.getContext(), PreferenceStore.CommonPreferenceKey.NOTIFICATION_VIBRATE, vibrate);
    }

    /**
     * Each pair holds a string resource for the label first and a raw sound resource second, which
     * getRingResId reads; there are nine entries.
     */
    private final IntPair[] ringOptions =
        new IntPair[]{new IntPair(R.string.ring_twitter, R.raw.plant_success),
            new IntPair(R.string.ring_warm, R.raw.punch_card_0),
            new IntPair(R.string.ring_step_up, R.raw.punch_card_1),
            new IntPair(R.string.ring_morning, R.raw.punch_card_2),
            new IntPair(R.string.ring_fruit, R.raw.punch_card_3),
            new IntPair(R.string.ring_beauty, R.raw.punch_card_4),
            new IntPair(R.string.ring_water, R.raw.punch_card_5),
            new IntPair(R.string.ring_hard_working, R.raw.punch_card_6),
            new IntPair(R.string.ring_none, 0)};

    public final IntPair getRingOption(int index) {
        // Any index at or past the end maps to entry 0.
        if (index >= ringOptions.length) {
            index = 0;
        }
        return ringOptions[index];
    }


    private boolean superMode = false;

    public final boolean isSuperMode() {
        // Rereads the settings file on every call instead of trusting the cached field.
        loadPrefs();
        return superMode;
    }

    public final void setSuperMode(boolean superMode) {
        this.superMode = superMode;
        savePrefs();
    }

    // -100 means no share type has been chosen
    private int shareType = -100;

    /**
     * Writes share type and super mode together, so saving one also rewrites the other from its
     * cached value; commit writes synchronously.
     */
    private void savePrefs() {
        SharedPreferences prefs = AppModel.INSTANCE.isInternational() ?
                getContext().getSharedPreferences(internationalSettingsFileKey, Context.MODE_PRIVATE) :
                getContext().getSharedPreferences(settingsFileKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(shareTypeKey, shareType);
        editor.putBoolean(superModeKey, superMode);
        editor.commit();
    }

    public final int getShareType() {
        return shareType;
    }

    public final void setShareType(int type) {
        // An unchanged value causes no write, and -100 is refused, so a chosen share type cannot
        // be set back to unset.
        if (shareType == type || type == -100) {
            return;
        }
        shareType = type;
        savePrefs();
    }

    private void loadPrefs() {
        SharedPreferences prefs = AppModel.INSTANCE.isInternational() ?
                getContext().getSharedPreferences(internationalSettingsFileKey, Context.MODE_PRIVATE) :
                getContext().getSharedPreferences(settingsFileKey, Context.MODE_PRIVATE);
        if (prefs != null) {
            // Missing entries give -100 for share type and false for super mode.
            shareType = prefs.getInt(shareTypeKey, -100);
            superMode = prefs.getBoolean(superModeKey, false);
        }
    }

    public final boolean isInRemindQuietTime() {
        RemindSetting remindSetting = PreferenceStore.getValue(getContext(), PreferenceStore.CommonPreferenceKey.REMIND_SETTING, RemindSetting.class);
        boolean result = false;
        if (remindSetting != null && remindSetting.noRemind) {
            String s = remindSetting.startTime;
            String[] ss = s.split(":");
            String e = remindSetting.endTime;
            String[] ee = e.split(":");
            // Times are split on ":" as hour and minute, so each must hold both parts.
            int sh = Integer.parseInt(ss[0]);
            int sm = Integer.parseInt(ss[1]);
            int eh = Integer.parseInt(ee[0]);
            int em = Integer.parseInt(ee[1]);
            Calendar c = Calendar.getInstance();
            int ch = c.get(Calendar.HOUR_OF_DAY);
            int cm = c.get(Calendar.MINUTE);
            // 跨天的情况
            if (remindSetting.startTime.compareTo(remindSetting.endTime) >= 0) {
                if (ch > sh || ch < eh) {
                    return true;
                } else if (ch == sh) {
                    if (cm > sm) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (ch == eh) {
                    if (cm < em) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // 同一天内
                if (ch > sh && ch < eh) {
                    return true;
                } else if (ch == sh && ch == eh) {
                    if (cm > sm && cm < em) {
                        return true;
                    }
                } else if (ch == sh) {
                    if (cm > sm) {
                        return true;
                    }
                } else if (ch == eh) {
                    if (cm < em) {
                        return true;
                    }
                }
            }
        }
        // Stays false when nothing is stored, noRemind is off, or the same-day checks do not
        // match.
        return result;
    }

    public final RemindSetting getRemindSetting() {
        return PreferenceStore.getValue(getContext(), PreferenceStore.CommonPreferenceKey.REMIND_SETTING, RemindSetting.class);
    }

    public final void setRemindSetting(RemindSetting remindSetting) {
        PreferenceStore.putValue(getContext(), PreferenceStore.CommonPreferenceKey.REMIND_SETTING, remindSetting);
    }

    public final void setHomePage(int p) {
        PreferenceStore.putValue(getContext(), PreferenceStore.CommonPreferenceKey.HOME_PAGE, p);
    }

    public final int getHomePage() {
        Integer p = PreferenceStore.getValue(getContext(), PreferenceStore.CommonPreferenceKey.HOME_PAGE, Integer.class);
        // Home page 0 is used until one is stored.
        int r = 0;
        if (p != null) {
            r = (int) p;
        }
        return r;
    }

    public final void markHomePageSettingShown() {
        PreferenceStore.putValue(getContext(), PreferenceStore.CommonPreferenceKey.SHOW_HOME_PAGE_SETTING, true);
    }

    public final boolean isHomePageSettingShown() {
        Boolean b = PreferenceStore.getValue(getContext(), PreferenceStore.CommonPreferenceKey.SHOW_HOME_PAGE_SETTING, Boolean.class);
        // False until markHomePageSettingShown has stored true.
        if (b != null) {
            return b;
        } else {
            return false;
        }
    }
}
