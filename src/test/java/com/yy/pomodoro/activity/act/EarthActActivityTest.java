/*
 * Opens the event page, whose fixed hour has passed, so the countdown tip is hidden and the start
 * label shown. Tapping start must begin a one-hour task and launch the main screen with
 * NotificationType 0.
 */
package com.yy.pomodoro.activity.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EarthActActivityTest {

    @Test
    public void pastItsHourTheEventLetsTheUserStartAnHourOfFocus() {
        EarthActActivity page = Robolectric.buildActivity(EarthActActivity.class).setup().get();
        // the event's fixed 2015 hour has passed: no countdown, the start is offered
        assertEquals(View.GONE, page.findViewById(R.id.tv_upcoming_tip).getVisibility());
        assertEquals(page.getString(R.string.start_earth_act),
                ((TextView) page.findViewById(R.id.tv_start)).getText().toString());

        page.findViewById(R.id.rl_start).performClick();
        assertTrue(AppModel.INSTANCE.getTaskManager().isRunning());
        // The task length is in milliseconds: 60 * 60 * 1000 = 3,600,000 for one hour.
        assertEquals(60 * 60 * 1000L, AppModel.INSTANCE.getTaskManager().getTotalDuration());
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals("com.yy.pomodoro.activity.main.MainActivity", home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("NotificationType", -1));
        // Gives up the shared task so later tests do not find one running.
        AppModel.INSTANCE.getTaskManager().giveUp();
    }
}
