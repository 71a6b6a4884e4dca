/*
 * Drives a habit detail screen under Robolectric from its title-bar menu, through the share
 * dialog, to the WeChat-friend target. It then checks the last request recorded by StandInApi
 * against the share_title string, the share text the habit manager builds, and the fixed page
 * address. The expected text comes from AppModel before any clicks, so the assertion follows
 * whatever getShareText produces rather than a literal.
 */
package com.yy.pomodoro.activity.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.UserHabit;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sharing a habit from its detail screen's menu to a WeChat friend: the text and link the screen builds. */
@RunWith(RobolectricTestRunner.class)
public class HabitShareTest extends BackendTest {
    @Test
    public void theHabitGoesToAWeChatFriendAsALink() throws Exception {
        Screens.installWeChat();
        // Recorded requests are held statically, so clearing them keeps sends from earlier tests
        // out of the list read at the end.
        StandInApi.clearSentRequests();

        // The habit reaches the screen through the my_persist extra; name and tid are the only
        // fields set.
        UserHabit habit = new UserHabit();
        habit.name = "Get up early";
        habit.tid = 1;
        ActivityController<HabitDetailActivity> shown = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HabitDetailActivity.class).putExtra("my_persist", habit))
                .setup();
        HabitDetailActivity screen = shown.get();
        // The pause lets the screen finish its startup work before its userHabit is read.
        Screens.settle(200);
        // The expected description is built from the habit the screen holds, not the local one, so
        // it matches what the screen itself would share.
        String text = AppModel.INSTANCE.getHabitManager().getShareText(screen.userHabit);

        // the title bar's menu: settings, share, delete
        screen.findViewById(R.id.ll_right).performClick();
        // The menu opens as a popup window, so it is reached through the application's latest
        // popup rather than the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.lv_submenu)).performItemClick(null, 1, 1);
        Screens.settle(200);
        // The dialog is looked up on the screen after the pause; a null means the menu item did
        // not open it.
        ShareTypeSelectDialog dialog = Screens.shown(screen, ShareTypeSelectDialog.class);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.tv_weixin_friend).performClick();

        // The check is at least one rather than exactly one, and the last request is the one
        // examined, so an extra earlier send in this test does not fail it.
        assertTrue(StandInApi.sentRequests().size() >= 1);
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests()
                .get(StandInApi.sentRequests().size() - 1);
        assertEquals(0, req.d); // a friend, not moments
        assertEquals(screen.getString(R.string.share_title), req.c.title);
        assertEquals(text, req.c.description);
        assertEquals("http://www.app.example", ((WXWebpageObject) req.c.mediaObject).webpageUrl);
        // Tears the activity down through its lifecycle so it does not outlive the test.
        shown.pause().stop().destroy();
    }
}
