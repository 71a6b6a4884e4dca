/*
 * Checks the plant rules on the task manager directly; the first two tests use no screen. In
 * these, a task goes to the background, a chosen app is put in front and three seconds of looper
 * clock pass, or minutes pass and the seed counts are read. The third test builds the main screen,
 * saves records through the record manager and reads the unlock tip on the scene pages. Every test
 * runs logged out with user id 0, and the first two reset the manager at their end.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.MainFragment;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.domain.Plant;

import org.junit.Before;
import com.yy.pomodoro.BackendTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/** When a plant dies, how many seeds a focus grows, and when the next plant unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PlantRulesTest extends BackendTest {
    /**
     * Taken from the singleton, so every test here and PlantFocusTest share one task manager and
     * its state.
     */
    private final TaskManager tasks = AppModel.INSTANCE.getTaskManager();

    @Before
    public void fewFrames() {
        // PlantFocusTest leaves the session logged in as its user; this puts it back to logged
        // out.
        AppModel.INSTANCE.getUserSession().setUserId(0);
        AppModel.INSTANCE.getUserSession().setLoggedIn(false);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
    }

    private void away(String frontProcess) {
        // Each call starts a fresh 25 minute tomato focus, so a plant that survived one visit does
        // not carry into the next.
        tasks.createTask("Work", 25, Plant.TOMATO.getType());
        tasks.onBackground();
        PlantFocusTest.frontApp(frontProcess);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void onlyAForeignAppInFrontWhileAwayKillsThePlant() {
        // as the white list screen does: the model's list, stored
        List<String> white = AppModel.INSTANCE.getAppListModel().getWhiteApps(PlantFocusTest.modelApp());
        // The list is cleared first, since the settings test stores five apps of its own under the
        // same key.
        white.clear();
        white.add("com.example.dictionary");
        PreferenceStore.putValue(PlantFocusTest.modelApp(), PreferenceStore.CommonPreferenceKey.WHITE_APPS, white);
        away("com.example.dictionary");
        assertEquals(AppFocusTask.TaskState.ONGOING, tasks.getState());
        // Neither the launcher nor settings is on the list, yet the plant lives.
        away("com.android.launcher3");
        assertEquals(AppFocusTask.TaskState.ONGOING, tasks.getState());
        away("com.android.settings");
        assertEquals(AppFocusTask.TaskState.ONGOING, tasks.getState());

        // back in the app the check stops: the same game in front does no harm
        tasks.createTask("Work", 25, Plant.TOMATO.getType());
        tasks.onBackground();
        // onForeground right after onBackground stops the check before any clock passes.
        tasks.onForeground();
        PlantFocusTest.frontApp("com.example.game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AppFocusTask.TaskState.ONGOING, tasks.getState());

        away("com.example.game");
        assertEquals(AppFocusTask.TaskState.FAILURE, tasks.getState());
        // Leaves the manager in its first state for the next test.
        tasks.reset();
    }

    @Test
    public void aSeedGrowsPerFullQuarterHourOfFocus() {
        tasks.createTask("Read", 60, Plant.TOMATO.getType());
        // A 60 minute focus has two seeds; after 26 minutes one of them counts as finished.
        assertEquals(2, tasks.getSeedCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        assertEquals(1, tasks.getFinishedSeedCount());
        tasks.giveUp();
        assertEquals(AppFocusTask.TaskState.FAILURE, tasks.getState());
        tasks.reset();
        assertEquals(AppFocusTask.TaskState.INITIAL, tasks.getState());
    }

    @Test
    public void appleUnlocksAfterAHundredTomatoes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.commitFragment(MainFragment.class);
        PlantFocusTest.settle(activity);
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        ViewPager pager = (ViewPager) main.getView().findViewById(R.id.vp_scene);
        TextView tips = (TextView) main.getView().findViewById(R.id.tv_tips);

        // In each save here the last argument is 25 times the success count (99 gives 2475, 1
        // gives 25, 10 gives 250), and each save uses a different timestamp.
        AppModel.INSTANCE.getRecordManager().saveTaskRecord(System.currentTimeMillis(), "Work",
                Plant.TOMATO.getType(), 99, 0, 2475);
        // The count is polled until the 99 arrive, since the save does not show at once.
        PlantFocusTest.waitFor(() -> AppModel.INSTANCE.getRecordManager().getPlantSuccessCount(1) == 99);
        // Page 1 is the apple's scene, and its tip counts 100 - 99 = 1 to go.
        pager.setCurrentItem(1);
        PlantFocusTest.idle();
        assertEquals("Grow 100 tomatoes to unlock the apple, 1 to go", tips.getText().toString());

        AppModel.INSTANCE.getRecordManager().saveTaskRecord(System.currentTimeMillis() + 1, "Work",
                Plant.TOMATO.getType(), 1, 0, 25);
        PlantFocusTest.waitFor(() -> AppModel.INSTANCE.getRecordManager().getPlantSuccessCount(1) == 100);
        // The hundredth tomato unlocks the apple.
        assertEquals(Plant.APPLE.getType(), AppModel.INSTANCE.getRecordManager().getUnlockedPlantType());

        // the pineapple (type 7) counts the onions (type 5), the plant before it
        AppModel.INSTANCE.getRecordManager().saveTaskRecord(System.currentTimeMillis() + 2, "Work",
                Plant.ONION.getType(), 10, 0, 250);
        PlantFocusTest.waitFor(() -> AppModel.INSTANCE.getRecordManager().getPlantSuccessCount(Plant.ONION.getType()) == 10);
        // Page 5 is the pineapple's scene, and its tip counts 30000 - 10 = 29990 onions to go.
        pager.setCurrentItem(5);
        PlantFocusTest.idle();
        assertEquals("Grow 30000 onions to unlock the pineapple, 29990 to go", tips.getText().toString());
    }
}
