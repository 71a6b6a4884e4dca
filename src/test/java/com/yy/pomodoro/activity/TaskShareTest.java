/*
 * Drives the main screen through a whole planting and a share. The test logs in, starts a study
 * focus from the task dialog and advances the main looper past the focus so the task manager
 * reaches SUCCESS. It then taps share and picks a WeChat friend, and checks the last request
 * StandInApi recorded for its title, text and link. Between taps, settle drains the looper and
 * pending fragment transactions, and shown looks up the dialog fragment each tap opened.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.MainFragment;
import com.yy.pomodoro.appmodel.AppFocusTask;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TaskSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Locale;

/** Sharing the result of a focus from the planting screen to a WeChat friend: the text and link it builds. */
@RunWith(RobolectricTestRunner.class)
public class TaskShareTest extends BackendTest {
    /** The clouds of the planting page animate for ever: frames only as the clock moves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // With frames paused, a 500 ms frame delay keeps the later idleFor(26 minutes) to about 26
        // * 60 * 1000 / 500 = 3120 frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
    }

    /**
     * Idles, runs pending fragment transactions, then idles again. A fragment committed by work a
     * click posted is attached, and whatever its attachment posts also runs before the test reads
     * views.
     */
    private static void settle(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every fragment and keeps the last instance of the class, so the last one listed wins
     * when there are several. It fails the test with "<SimpleName> shown" instead of returning
     * null when none is present.
     */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> kind) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                found = kind.cast(f);
            }
        }
        assertNotNull(kind.getSimpleName() + " shown", found);
        return found;
    }

    @Test
    public void aGrownFocusGoesToAWeChatFriendAsALink() throws Exception {
        Screens.installWeChat();
        // Clears earlier requests so the checks at the end see only what this test sent.
        StandInApi.clearSentRequests();

        // The session gets a user id and is marked logged in, and login listeners are told, all
        // before the activity is built, so the main screen starts signed in.
        AppModel.INSTANCE.getUserSession().setUserId(7107);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.commitFragment(MainFragment.class);
        // The "content" fragment must be attached before its btn_plant is looked up below.
        settle(activity);

        // a 25 minute focus (the time dialog's first choice), grown to success on the looper's clock
        activity.getSupportFragmentManager().findFragmentByTag("content").getView().findViewById(R.id.btn_plant)
                .performClick();
        settle(activity);
        View taskDialog = shown(activity, TaskSelectDialog.class).getView();
        taskDialog.findViewById(R.id.rb_task_study).performClick();
        taskDialog.findViewById(R.id.btn_start).performClick();
        settle(activity);
        Fragment task = activity.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(task instanceof TaskFragment);
        // Advances the clock one minute beyond the 25 minute focus, so the timer's final step has
        // run before the state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        assertEquals(AppFocusTask.TaskState.SUCCESS, AppModel.INSTANCE.getTaskManager().getState());
        assertEquals(activity.getString(R.string.success_message),
                ((TextView) task.getView().findViewById(R.id.tv_result)).getText().toString());

        task.getView().findViewById(R.id.btn_share).performClick();
        // The share tap opens ShareTypeSelectDialog; settling attaches it so shown can find it.
        settle(activity);
        shown(activity, ShareTypeSelectDialog.class).getView().findViewById(R.id.tv_weixin_friend).performClick();

        // At least one request is required, and the last one is read, so extra requests sent on
        // the way do not break the check.
        assertTrue(StandInApi.sentRequests().size() >= 1);
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests()
                .get(StandInApi.sentRequests().size() - 1);
        assertEquals(0, req.d); // a friend, not moments
        assertEquals(activity.getString(R.string.share_title), req.c.title);
        // The expected text is formatted with the default locale and 25 as a long, the same
        // minutes the focus ran.
        assertEquals(String.format(Locale.getDefault(), activity.getString(R.string.plant_success_share_text), 25L),
                req.c.description);
        assertEquals("http://site.example", ((WXWebpageObject) req.c.mediaObject).webpageUrl);
        // AppModel is shared by the process: the finished task is reset and the activity destroyed
        // so later tests start without them.
        AppModel.INSTANCE.getTaskManager().reset();
        controller.pause().stop().destroy();
    }
}
