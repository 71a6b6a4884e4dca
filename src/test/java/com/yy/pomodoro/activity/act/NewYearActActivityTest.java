/*
 * Walks the new-year event through its states: INIT on opening, GOING after begin, FINISH after
 * finish with the complete screen launched, and INIT again after that screen's back button. The
 * state lives in AppModel's act manager, shared by both screens. The complete screen is built from
 * the very intent the page started, and the final check shows its back button reset that shared
 * state.
 */
package com.yy.pomodoro.activity.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.act.NewYearActManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewYearActActivityTest extends BackendTest {
    @Test
    public void actGoesFinishesAndCanStartAgain() throws Exception {
        final NewYearActManager act = AppModel.INSTANCE.getActManager();
        NewYearActActivity page = Robolectric.buildActivity(NewYearActActivity.class).setup().get();
        assertEquals(NewYearActManager.ActState.ACT_INIT, act.getActState());

        page.findViewById(R.id.btn_begin).performClick();
        assertEquals(NewYearActManager.ActState.ACT_GOING, act.getActState());
        // the heartbeat makes the user an ambassador of the event
        Screens.waitFor(() -> act.getAmbassadorNum() == 1);

        page.findViewById(R.id.btn_finish).performClick();
        assertEquals(NewYearActManager.ActState.ACT_FINISH, act.getActState());
        Intent complete = shadowOf(page).getNextStartedActivity();
        assertEquals(NewYearActCompleteActicity.class.getName(), complete.getComponent().getClassName());

        // Built from the launched intent, so the complete screen sees the same extras the event
        // page gave it.
        NewYearActCompleteActicity done = Robolectric.buildActivity(NewYearActCompleteActicity.class, complete)
                .setup().get();
        done.findViewById(R.id.btn_back).performClick();
        // Back on the complete screen returns the manager to INIT, so the event can be begun
        // again.
        assertEquals(NewYearActManager.ActState.ACT_INIT, act.getActState());
    }
}
