/*
 * Shows the farm for a user with four successes this week, opens the share dialog from the farm's
 * ll_right button, and checks the single request recorded for WeChat moments: the target flag, the
 * page address, and a description containing 100. It then plays back WeChat's reply by starting
 * WXEntryActivity with the intent the share queued, and expects the share_fail toast. Finally it
 * shares to Tencent Weibo, where a_2.requests() must gain one entry and the same toast must
 * appear.
 */
package com.yy.pomodoro.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.yy.pomodoro.activity.main.Plantings.HOUR;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.weibo.android.component.sso.a_2;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the week's farm to WeChat moments (the link and text the farm builds, and the user's cancel) and to Tencent Weibo. */
@RunWith(RobolectricTestRunner.class)
public class MyFarmShareTest extends BackendTest {
    /** The share button's dialog of targets. */
    private static android.view.View shareDialog(MyFarmFragment farm, FragmentActivity host) throws Exception {
        // A fresh dialog is opened for each target; the pause lets it be shown before the lookup
        // on the host.
        farm.getView().findViewById(R.id.ll_right).performClick();
        Screens.settle(200);
        ShareTypeSelectDialog dialog = Screens.shown(host, ShareTypeSelectDialog.class);
        assertNotNull(dialog);
        return dialog.getView();
    }

    @Test
    public void theWeeksFarmGoesToWeChatMomentsAsALinkAndToTencentWeibo() throws Exception {
        Screens.installWeChat();
        // Clearing the recorded requests is what makes the exactly-one check below hold.
        StandInApi.clearSentRequests();

        Plantings.login(9481);
        long monday = new DateUtils2.WeekRange(System.currentTimeMillis()).getWeekStart();
        // A single record with 4 successes and 100 minutes in the current week.
        Plantings.plant(monday + 8 * HOUR, "Study", 1, 4, 0, 100);
        // Polls until the server holds a success count for plant type 1.
        Plantings.uploaded(() -> backend.api.successCounts(9481).containsKey(1));
        final MyFarmFragment farm = new MyFarmFragment();
        FragmentActivity host = RankingTest.show(farm).get();
        // Waiting for the count of 4 ensures the farm has loaded the week before its share text is
        // built.
        Screens.waitFor(() -> ((TextView) farm.getView().findViewById(R.id.tv_week_success)).getText().toString().equals("4"));

        shareDialog(farm, host).findViewById(R.id.tv_weixin_zone).performClick();

        // Exactly one request: the moments click sends once.
        assertEquals(1, StandInApi.sentRequests().size());
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests().get(0);
        assertEquals(1, req.d); // moments
        assertEquals("http://farm.example", ((WXWebpageObject) req.c.mediaObject).webpageUrl);
        assertTrue(req.c.description, req.c.description.contains("100")); // 4 successes, 25 XP each

        // WeChat answers through the app's entry screen that the user cancelled: the farm says the share failed
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The queued intent is checked to target WXEntryActivity before it is run, so the toast
        // below comes from that screen's handling.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Screens.settle(200);
        // toastText reads the latest toast, so share_fail here is the result of the replayed
        // answer.
        assertEquals(host.getString(R.string.share_fail), Screens.toastText());

        // Tencent Weibo: its app takes the sign-in the share starts and answers that it failed
        Screens.install(a_2.WEIBO_PACKAGE);
        // The count is taken before the click, so the check below measures only this share,
        // however many requests earlier tests added.
        int asked = a_2.requests().size();
        shareDialog(farm, host).findViewById(R.id.tv_qq_weibo).performClick();
        Screens.settle(200);
        assertEquals(asked + 1, a_2.requests().size());
        // Both targets report the failed share through the same share_fail string.
        assertEquals(host.getString(R.string.share_fail), Screens.toastText());
        // Closes the host activity so the fragment does not outlive the test.
        RankingTest.close(host);
    }
}
