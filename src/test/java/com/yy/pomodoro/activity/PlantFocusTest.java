/*
 * Drives the main screen as a user would. The @Before step logs the session in as UID and opens
 * MainActivity with MainFragment; plant() then sets the minutes and the task through the two
 * dialogs. Each test moves the main looper's clock and reads the task manager, the views of the
 * "content" fragment and the records the backend holds for UID. Work posted to the main looper
 * runs only in idle(), settle() or idleFor(), and upload results come from other threads, so
 * waitFor() polls by wall clock. modelApp() and frontApp() are shared with the other plant tests,
 * because the model singleton may hold an application other than the current test's.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.global.PlantSuccessDialogActivity;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.MainFragment;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.service.MusicPlayService;
import com.yy.pomodoro.service.PlantService;
import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.widget.FixedCountSeedProgressBar;
import com.yy.pomodoro.widget.TaskSelectDialog;
import com.yy.pomodoro.widget.TaskTimeSelectDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.yy.pomodoro.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Solo planting on the main screen: a named focus of chosen minutes grows to success on the scheduler's clock and
 * its record reaches the backend; a foreign app in front kills the plant; a give-up is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PlantFocusTest extends BackendTest {
    /**
     * The user whose session is logged in, and whose records serverRecords() reads from the
     * backend.
     */
    private static final long UID = 7007;
    /**
     * Kept so the foreign-app test can pause and resume the same screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void logInAndOpenMain() throws Exception {
        // the screens' clouds animate for ever: frames only as the clock moves, and few of them
        ShadowChoreographer.setPaused(true);
        // At 500 ms a frame, the 30 minutes idled in the first test come to 3600 frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
        // The session's id and flag are set before the login-success event is fired and before the
        // screen is built, so both find a logged-in user.
        AppModel.INSTANCE.getUserSession().setUserId(UID);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The commit does not run at once; settle() runs it so that content() finds the fragment.
        activity.commitFragment(MainFragment.class);
        settle(activity);
    }

    /**
     * Runs what is due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen's pending fragment changes (their handler is not the looper's) and what they post. */
    static void settle(FragmentActivity activity) {
        idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /**
     * Gives up after 20 seconds of wall clock without failing, so callers assert afterwards. Each
     * round idles the looper so that results worker threads post to it get delivered, and the last
     * idle() delivers anything posted after the final check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private View content() {
        // The fragment tagged "content" is MainFragment before planting and TaskFragment once the
        // focus runs; with neither present this throws NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    /** Picks the minutes in the time dialog and the task name in the task dialog, as the user does. */
    private void plant(int minutes, int taskButton) {
        content().findViewById(R.id.tv_timer).performClick();
        settle(activity);
        View timeDialog = shown(TaskTimeSelectDialog.class);
        ((WheelView) timeDialog.findViewById(R.id.wv_time_select)).setCurrentItem((minutes - 25) / 5);
        timeDialog.findViewById(R.id.btn_confirm).performClick();
        settle(activity);
        assertEquals(minutes + ":00", ((TextView) content().findViewById(R.id.tv_timer)).getText().toString());

        content().findViewById(R.id.btn_plant).performClick();
        settle(activity);
        View taskDialog = shown(TaskSelectDialog.class);
        // taskButton is the id of a task choice in the dialog, such as R.id.rb_task_study.
        taskDialog.findViewById(taskButton).performClick();
        taskDialog.findViewById(R.id.btn_start).performClick();
        settle(activity);
    }

    /** The content of the last dialog of that kind on the screen. */
    private View shown(Class<? extends BaseDialog> kind) {
        View found = null;
        // A later match replaces an earlier one, so the last showing dialog of that kind wins;
        // dialogs that are not showing are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && ((BaseDialog) f).isShowing()) {
                found = f.getView();
            }
        }
        assertNotNull(kind.getSimpleName() + " shown", found);
        return found;
    }

    private static List<ObjectNode> serverRecords() {
        return backend.api.records(UID);
    }

    @Test
    public void namedFocusGrowsToSuccessAndItsRecordReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Records may remain from other tests, so each test compares against this count rather
        // than zero.
        int before = serverRecords().size();
        plant(50, R.id.rb_task_study);

        // the running focus: two seeds for 50 minutes, the planting notification up
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("content") instanceof TaskFragment);
        assertEquals(AppFocusTask.TaskState.ONGOING, AppModel.INSTANCE.getTaskManager().getState());
        FixedCountSeedProgressBar seeds = (FixedCountSeedProgressBar) content().findViewById(R.id.view_seed_progress_bar);
        // A 50 minute focus shows two seed views.
        assertEquals(2, seeds.getChildCount());
        // The service start is recorded on the model's application, which need not be the one
        // Robolectric made for this test.
        assertEquals(PlantService.class.getName(), shadowOf(modelApp()).getNextStartedService().getComponent().getClassName());

        // idleFor moves the looper's clock, so the 50 minute timer runs down without real waiting:
        // 50 - 30 leaves 20:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        TextView timer = (TextView) content().findViewById(R.id.tv_timer);
        assertEquals("20:00", timer.getText().toString());
        // 21 more minutes make 51, one past the end, so the finishing step has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));

        assertEquals(AppFocusTask.TaskState.SUCCESS, AppModel.INSTANCE.getTaskManager().getState());
        assertEquals(app.getString(R.string.success_message),
                ((TextView) content().findViewById(R.id.tv_result)).getText().toString());
        assertEquals(PlantService.class.getName(), shadowOf(modelApp()).getNextStoppedService().getComponent().getClassName());

        // the success dialog over whatever is in front
        Intent prompt = shadowOf((Application) AppModel.INSTANCE.getContext()).getNextStartedActivity();
        assertEquals(PlantSuccessDialogActivity.class.getName(), prompt.getComponent().getClassName());
        PlantSuccessDialogActivity dialog = Robolectric.buildActivity(PlantSuccessDialogActivity.class, prompt).setup().get();
        assertEquals(app.getString(R.string.str_plant_success),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_punch_later).performClick();
        assertTrue(dialog.isFinishing());

        // saved, uploaded, counted: two tomato successes for one 50 minute study focus
        waitFor(() -> serverRecords().size() > before);
        ObjectNode record = serverRecords().get(serverRecords().size() - 1);
        // Type 1 is the tomato here, as in the successCounts and getPlantSuccessCount lookups
        // below.
        assertEquals(1, record.path("plantType").asInt());
        assertEquals(2, record.path("success").asInt());
        assertEquals(0, record.path("fail").asInt());
        assertEquals(50, record.path("minute").asInt());
        // The model's count is refreshed from the server and compared with the server's own figure
        // rather than a fixed number, since earlier tests add to it.
        int onServer = backend.api.successCounts(UID).get(1);
        AppModel.INSTANCE.getRecordManager().queryPlantSuccessCounts();
        waitFor(() -> AppModel.INSTANCE.getRecordManager().getPlantSuccessCount(1) == onServer);
        assertEquals(onServer, AppModel.INSTANCE.getRecordManager().getPlantSuccessCount(1));
    }

    @Test
    public void foreignAppInFrontKillsThePlantAndSuperModeWarns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turned off again at the end of the test.
        AppModel.INSTANCE.getSettingsProxy().setSuperMode(true);
        int before = serverRecords().size();
        plant(25, R.id.rb_task_read);
        assertEquals(AppFocusTask.TaskState.ONGOING, AppModel.INSTANCE.getTaskManager().getState());

        // the user leaves: the screen pauses and a game comes to the front
        controller.pause();
        // TaskFragment.onPause tells the timer the app went to the background; under this Robolectric the old
        // support library re-delivers the fragment's resume a moment later, so the timer is told again after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppModel.INSTANCE.getTaskManager().onBackground();
        frontApp("com.example.game");
        // Three seconds of clock on the main looper let the front-app check run while the game is
        // in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle(activity);
        assertEquals(AppFocusTask.TaskState.FAILURE, AppModel.INSTANCE.getTaskManager().getState());
        assertEquals(app.getString(R.string.failure_message),
                ((TextView) content().findViewById(R.id.tv_result)).getText().toString());
        // super mode: the warning and the punishment music
        Intent music = null;
        // The dialog controller may hold yet another application. Every service started on it is
        // drained, and the last MusicPlayService start is kept.
        Application dialogs = AppModel.INSTANCE.getTaskDialogController().getApplication();
        for (Intent i = shadowOf(dialogs).getNextStartedService(); i != null; i = shadowOf(dialogs).getNextStartedService()) {
            if (MusicPlayService.class.getName().equals(i.getComponent().getClassName())) {
                music = i;
            }
        }
        assertNotNull(music);
        // the warning waits for the user to come back
        controller.resume();
        settle(activity);
        assertEquals(app.getString(R.string.plant_super_mode_warning),
                ((TextView) shown(ConfirmDialog.class).findViewById(R.id.tv_message)).getText().toString());

        waitFor(() -> serverRecords().size() > before);
        ObjectNode record = serverRecords().get(serverRecords().size() - 1);
        assertEquals(0, record.path("success").asInt());
        assertEquals(1, record.path("fail").asInt());
        AppModel.INSTANCE.getSettingsProxy().setSuperMode(false);
    }

    @Test
    public void giveUpAfterConfirmIsRecordedAsFailure() throws Exception {
        int before = serverRecords().size();
        plant(25, R.id.rb_task_work);
        // Three minutes pass before the give-up, so the record's minute field is the time focused,
        // 3, not the 25 chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        content().findViewById(R.id.btn_give_up).performClick();
        settle(activity);
        shown(ConfirmDialog.class).findViewById(R.id.tv_positive).performClick();
        settle(activity);

        assertEquals(AppFocusTask.TaskState.FAILURE, AppModel.INSTANCE.getTaskManager().getState());
        // After the failure the back button shows.
        assertEquals(View.VISIBLE, content().findViewById(R.id.btn_back).getVisibility());
        waitFor(() -> serverRecords().size() > before);
        ObjectNode record = serverRecords().get(serverRecords().size() - 1);
        assertEquals(1, record.path("fail").asInt());
        assertEquals(3, record.path("minute").asInt());
    }

    /** The application the model was built with (the model outlives Robolectric's application between tests). */
    public static Application modelApp() {
        // The task manager's application is taken as the one the whole model was built with.
        return AppModel.INSTANCE.getTaskManager().getApplication();
    }

    public static void frontApp(String processName) {
        // the model's own managers may hold the test's application or the first one
        for (Application app : new Application[] {modelApp(), RuntimeEnvironment.getApplication()}) {
            // Each application has its own ActivityManager shadow, so both get the same setup.
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo();
            // The process list and the task list each hold a single entry reporting the package in
            // front, so either one the check reads agrees.
            top.processName = processName;
            top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf(am).setProcesses(Collections.singletonList(top));
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The top activity's name is the package with ".Main" appended, for example
            // com.example.game.Main.
            task.topActivity = new ComponentName(processName, processName + ".Main");
            shadowOf(am).setTasks(Collections.singletonList(task));
        }
    }
}
