/*
 * Keeps four panel switches in the private "calendar_state" preferences, each reading true until
 * it is first written, plus four in-memory change flags set through their setters. The switches
 * survive a restart; the flags start false in each new instance.
 */
package com.yy.pomodoro.appmodel.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar's switches (almanac, constellation, weather and ads panels, kept in the
 * "calendar_state" preferences, on by default) and what changed since the screens last drew.
 */
public final class AppState {

    private final SharedPreferences prefs;
    private boolean eventsChanged;
    private boolean checksChanged;
    private boolean adsChanged;
    private boolean weatherChanged;

    public AppState(Context context) {
        // One SharedPreferences handle serves every getter and setter, so a value written by a
        // setter is what the matching getter reads next.
        prefs = context.getSharedPreferences("calendar_state", Context.MODE_PRIVATE);
    }

    public boolean isHuangliEnabled() {
        return prefs.getBoolean("huangli", true);
    }

    public boolean isConstellationEnabled() {
        return prefs.getBoolean("constellation", true);
    }

    public boolean isWeatherEnabled() {
        return prefs.getBoolean("weather", true);
    }

    public boolean isAdsEnabled() {
        return prefs.getBoolean("ads", true);
    }

    public void setHuangliEnabled(boolean enabled) {
        // commit() writes to disk synchronously before returning, as do the other three setters;
        // calling them on the main thread blocks it for the write.
        prefs.edit().putBoolean("huangli", enabled).commit();
    }

    public void setConstellationEnabled(boolean enabled) {
        prefs.edit().putBoolean("constellation", enabled).commit();
    }

    public void setWeatherEnabled(boolean enabled) {
        prefs.edit().putBoolean("weather", enabled).commit();
    }

    public void setAdsEnabled(boolean enabled) {
        prefs.edit().putBoolean("ads", enabled).commit();
    }

    public void setEventsChanged(boolean changed) {
        eventsChanged = changed;
    }

    public void setChecksChanged(boolean changed) {
        checksChanged = changed;
    }

    public void setAdsChanged(boolean changed) {
        adsChanged = changed;
    }

    public void setWeatherChanged(boolean changed) {
        weatherChanged = changed;
    }
}
