/*
 * Hosts SettingsFragment in a bare FragmentActivity, clicks each row and checks the class of the
 * activity it starts, then checks the login row's label. No user is logged in, so the login row
 * starts WXEntryActivity.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.AboutActivity;
import com.yy.pomodoro.activity.CalendarSettingActivity;
import com.yy.pomodoro.activity.FeedBackActivity;
import com.yy.pomodoro.activity.HomeSettingActivity;
import com.yy.pomodoro.activity.NoRemindSettingActivity;
import com.yy.pomodoro.activity.PlantRingSettingActivity;
import com.yy.pomodoro.activity.SuperModeSettingActivity;
import com.yy.pomodoro.activity.UserGuideActivity;
import com.yy.pomodoro.activity.whitelist.AppWhiteListActivity;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void eachItemOpensItsScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
        // Runs the commit now, so settings.getView() is not null for the clicks below.
        host.getSupportFragmentManager().executePendingTransactions();

        // Each entry pairs a row's view id with the activity class its click must start.
        Object[][] items = {
                {R.id.si_login, WXEntryActivity.class}, // logged out: the row offers login
                {R.id.si_home, HomeSettingActivity.class},
                {R.id.si_calendar, CalendarSettingActivity.class},
                {R.id.si_ring, PlantRingSettingActivity.class},
                {R.id.si_no_remind_night, NoRemindSettingActivity.class},
                {R.id.fl_white_list, AppWhiteListActivity.class},
                {R.id.si_super_strong_model, SuperModeSettingActivity.class},
                {R.id.si_use_help, UserGuideActivity.class},
                {R.id.si_feed_back, FeedBackActivity.class},
                {R.id.si_about_us, AboutActivity.class},
        };
        for (Object[] item : items) {
            settings.getView().findViewById((Integer) item[0]).performClick();
            // getNextStartedActivity takes the oldest intent not yet read, so each click's intent
            // is consumed before the next row is clicked.
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        // Still logged out after all the clicks, the login row's text is the setting_login string.
        assertEquals(host.getString(R.string.setting_login),
                ((android.widget.TextView) settings.getView().findViewById(R.id.si_login)
                        .findViewById(R.id.tv_setting_item)).getText().toString());
    }
}
