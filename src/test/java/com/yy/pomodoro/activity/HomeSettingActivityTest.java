/*
 * Checks that the home-page setting screen stores one number that the main screen reads at start.
 * The habit item stores 2, calendar stores 0 and home stores 1. A fresh screen then marks only the
 * stored item. A newly built MainActivity opens the fragment matching the choice. The class does
 * not extend BackendTest, so no replacement servers run for it.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.habit.MyHabitFragment;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {

    @Test
    public void choiceIsTheOneValueTheMainScreenReads() {
        HomeSettingActivity screen = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
        screen.findViewById(R.id.si_habit).performClick();
        // Each click writes through the settings proxy at once, so the value can be read back with
        // no save or back step.
        assertEquals(2, AppModel.INSTANCE.getSettingsProxy().getHomePage());
        screen.findViewById(R.id.si_calendar).performClick();
        assertEquals(0, AppModel.INSTANCE.getSettingsProxy().getHomePage());

        // kept for the next start: a new screen shows the stored choice
        screen.findViewById(R.id.si_home).performClick();
        HomeSettingActivity next = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
        assertEquals(1, AppModel.INSTANCE.getSettingsProxy().getHomePage());
        assertEquals(View.VISIBLE, next.findViewById(R.id.si_home).findViewById(R.id.iv_setting_item).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.si_habit).findViewById(R.id.iv_setting_item).getVisibility());

        // the main screen opens on the page chosen
        next.findViewById(R.id.si_habit).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is found by the "content" tag under which MainActivity adds its fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof MyHabitFragment);
    }
}
