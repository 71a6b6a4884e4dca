/*
 * Opens the bind screen the way the super mode setting screen does and clicks its platform rows.
 * It then checks the stored share type, the check marks and the toast text. It also shows the
 * share dialog with prepared content and checks the requests that come out. Requests are counted
 * before and after each click, since the request lists keep entries from earlier tests. Every test
 * destroys its screen at the end, because open screens go on receiving share answers and choices.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.sdk.android.Weibo;
import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.weibo.android.component.sso.a_2;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Binding super mode's share account (the rows named by their platforms), and the share dialog of the base screen that schedules and calendar ads use. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends BackendTest {
    /**
     * Robolectric records the start of the bind screen without opening it, so the recorded intent
     * is taken and the screen is built from it.
     */
    private static ActivityController<ShareActivity> openFromSuperModeSetting() {
        ActivityController<SuperModeSettingActivity> settingScreen = Robolectric.buildActivity(SuperModeSettingActivity.class).setup();
        Activity setting = settingScreen.get();
        setting.findViewById(R.id.rl_share).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        settingScreen.pause().stop(); // it goes behind the bind screen
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void theShareTypeChangesOnlyWhenTheBindSucceeds() throws Exception {
        // Type 6 shows as the mark on iv_qq_zone_select, as the first check confirms.
        AppModel.INSTANCE.getSettingsProxy().setShareType(6);
        ActivityController<ShareActivity> shown = openFromSuperModeSetting();
        ShareActivity screen = shown.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());

        // the Weibo stand-in takes the sign-in and answers that the user cancelled
        int asked = Weibo.requests().size();
        screen.findViewById(R.id.rl_sina_weibo).performClick();
        assertEquals(asked + 1, Weibo.requests().size());
        // A cancelled sign-in leaves the share type and both marks as they were.
        assertEquals(6, AppModel.INSTANCE.getSettingsProxy().getShareType());
        assertEquals(screen.getString(R.string.bind_fail), Screens.toastText());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_sina_select).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());

        // restore() runs in finally, so the installed platform is removed even if the click
        // throws, and later tests do not see it.
        TestPlatform sina = TestPlatform.install(7);
        try {
            screen.findViewById(R.id.rl_sina_weibo).performClick();
        } finally {
            sina.restore();
        }
        // A successful bind stores type 7 and moves the mark from iv_qq_zone_select to
        // iv_sina_select.
        assertEquals(7, AppModel.INSTANCE.getSettingsProxy().getShareType());
        assertEquals(screen.getString(R.string.bind_success), Screens.toastText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_sina_select).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());
        // Destroyed so this screen does not hear later tests' share events.
        shown.pause().stop().destroy();
    }

    @Test
    public void rowsNameTheirPlatformsAndTencentWeiboBindReachesItsApp() throws Exception {
        Screens.install(a_2.WEIBO_PACKAGE);
        ActivityController<ShareActivity> shown = openFromSuperModeSetting();
        ShareActivity screen = shown.get();
        int[] rows = {R.id.rl_sina_weibo, R.id.rl_qq_zone, R.id.rl_qq_weibo, R.id.rl_weixin};
        int[] names = {R.string.share_sina_weibo, R.string.share_qq_zone, R.string.share_qq_weibo, R.string.share_weixin_friend};
        for (int i = 0; i < rows.length; i++) {
            // The first child of each row is its label; rows and names must stay in the same
            // order.
            TextView label = (TextView) ((ViewGroup) screen.findViewById(rows[i])).getChildAt(0);
            assertEquals(screen.getString(names[i]), label.getText().toString());
        }

        int asked = a_2.requests().size();
        // The click sends one request, which fails here, and the row stays unmarked.
        screen.findViewById(R.id.rl_qq_weibo).performClick();
        assertEquals(asked + 1, a_2.requests().size());
        assertEquals(screen.getString(R.string.bind_fail), Screens.toastText());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_qq_weibo_select).getVisibility());
        shown.pause().stop().destroy();
    }

    @Test
    public void theDialogsChoiceReachesThePlatformWithTheScreensContent() throws Exception {
        Screens.installWeChat();
        // Sent requests are cleared so the count below starts from this test.
        StandInApi.clearSentRequests();

        ActivityController<ShareActivity> shown = openFromSuperModeSetting();
        ShareActivity screen = shown.get();
        // shareKind and targetUrl are set only on this content. It fills the first two of
        // showShareDialog's slots, and the weibo content fills the other three.
        ShareInfo moments = new ShareInfo(1, "My week", "Seven trees this week", "");
        moments.targetUrl = "http://share.example/week";
        moments.shareKind = 3;
        ShareInfo weibo = new ShareInfo(1, "My week", "Seven trees this week", "");
        screen.showShareDialog(moments, moments, weibo, weibo, weibo);
        // Showing the dialog is a fragment commit; 200 ms of idling lets it appear before the
        // lookup.
        Screens.settle(200);
        ShareTypeSelectDialog dialog = Screens.shown(screen, ShareTypeSelectDialog.class);
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.tv_weixin_zone).performClick();
        // (screens other tests left open hear the choice too, and send the same content)
        int sent = StandInApi.sentRequests().size();
        assertTrue(sent >= 1);
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests().get(sent - 1);
        assertEquals(1, req.d); // moments
        assertEquals("My week", req.c.title);
        assertEquals("Seven trees this week", req.c.description);
        assertEquals("http://share.example/week",
                ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.c.mediaObject).webpageUrl);

        // WeChat's answer comes through the app's entry screen: the user cancelled, and the screen says the share failed
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Screens.settle(200);
        assertEquals(screen.getString(R.string.share_fail), Screens.toastText());

        int asked = Weibo.requests().size();
        dialog.getView().findViewById(R.id.tv_sina_weibo).performClick();
        // Choosing tv_sina_weibo sets the content's type to 7, the same type the bind test stores
        // for rl_sina_weibo.
        assertEquals(7, weibo.type);
        assertTrue(Weibo.requests().size() > asked);
        shown.pause().stop().destroy();
    }

    @Test
    public void cancelClosesTheShareDialog() throws Exception {
        ActivityController<ShareActivity> shown = openFromSuperModeSetting();
        ShareActivity screen = shown.get();
        ShareInfo info = new ShareInfo(1, "My week", "Seven trees this week", "");
        screen.showShareDialog(info, info, info, info, info);
        Screens.settle(200);
        Screens.shown(screen, ShareTypeSelectDialog.class).getView().findViewById(R.id.btn_cancel).performClick();
        Screens.settle(200);
        // After cancel, no share dialog fragment is left.
        assertNull(Screens.shown(screen, ShareTypeSelectDialog.class));
        shown.pause().stop().destroy();
    }
}
