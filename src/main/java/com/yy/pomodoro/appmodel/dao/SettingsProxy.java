/*
 * Exposes the app's settings as an app module by passing every call straight to an AppSettings
 * core. The values, how they are stored and their defaults all live in that core.
 */
package com.yy.pomodoro.appmodel.dao;

import com.yy.pomodoro.appmodel.AppModule;
import com.yy.pomodoro.appmodel.IntPair;
import com.yy.pomodoro.appmodel.core.AppSettings;
import com.yy.pomodoro.appmodel.domain.RemindSetting;

import java.util.List;

/**
 * 保存各种配置<br>
 * 
 * <br>
 */
public final class SettingsProxy extends AppModule {

    /**
     * Null until setCore runs. Every other method uses it without a check, so setCore must come
     * first.
     */
    private AppSettings core;

    public boolean isSuperMode() {
        return core.isSuperMode();
    }

    public void setSuperMode(boolean superMode) {
        core.setSuperMode(superMode);
    }

    public int getShareType() {
        return core.getShareType();
    }

    public void setShareType(int shareType) {
        core.setShareType(shareType);
    }

    /**
     * <br>
     *
     * @param core the core to set
     */
    public void setCore(AppSettings core) {
        this.core = core;
    }

    public void setRingIndex(int index) {
        core.setRingIndex(index);
    }

    public int getRingIndex() {
        return core.getRingIndex();
    }

    /**
     * Flips the current vibrate setting; isVibrate reads the result back.
     */
    public void toggleVibrate() {
        core.toggleVibrate();
    }

    public List<IntPair> getRingOptions() {
        return core.getRingOptions();
    }

    public int getRingResId() {
        return core.getRingResId();
    }

    public boolean isVibrate() {
        return core.isVibrate();
    }

    public IntPair getRingOption(int index) {
        return core.getRingOption(index);
    }

    public boolean isInRemindQuietTime() {
        return core.isInRemindQuietTime();
    }

    public RemindSetting getRemindSetting() {
        return core.getRemindSetting();
    }

    public void setRemindSetting(RemindSetting rs) {
        core.setRemindSetting(rs);
    }

    public void setHomePage(int num) {
        core.setHomePage(num);
    }

    public int getHomePage() {
        return core.getHomePage();
    }

    public void markHomePageSettingShown() {
        core.markHomePageSettingShown();
    }

    public boolean isHomePageSettingShown() {
        return core.isHomePageSettingShown();
    }
}
