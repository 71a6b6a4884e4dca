package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.sina.weibo.sdk.android.Weibo;
import com.tencent.mm.sdk.g.StandInApi;
import com.yy.android.sharesdk.AbsSdkController;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Binding super mode's share account, and the share dialog of the base screen that schedules and calendar ads use. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    private static ShareActivity openFromSuperModeSetting() {
        Activity setting = Robolectric.buildActivity(SuperModeSettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_share).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Swaps the share SDK's controller for one platform; returns the one it replaced. */
    private static AbsSdkController swapController(int sdkId, AbsSdkController controller) throws Exception {
        Field modelField = ShareSdk.class.getDeclaredField("model");
        modelField.setAccessible(true);
        Object model = modelField.get(ShareSdk.INSTANCE);
        Field controllersField = model.getClass().getDeclaredField("controllers");
        controllersField.setAccessible(true);
        @SuppressWarnings("unchecked")
        SparseArray<AbsSdkController> controllers = (SparseArray<AbsSdkController>) controllersField.get(model);
        AbsSdkController old = controllers.get(sdkId);
        controllers.put(sdkId, controller);
        return old;
    }

    /** A platform whose sign-in the user accepts. */
    private static final class AcceptingController extends AbsSdkController {
        AcceptingController(AbsSdkController replaced) {
            super(replaced.model, replaced.getSdkId());
        }

        @Override
        public void authorize2(Activity activity, AuthListener listener) {
            listener.onCompleteSuc(null, null, null);
        }

        @Override
        public void logout(AuthListener listener) {
        }

        @Override
        public void getUserInfo(Activity activity, AuthListener listener) {
        }

        @Override
        public void share(Activity activity, ShareInfo share, AuthListener listener) {
        }
    }

    @Test
    public void theShareTypeChangesOnlyWhenTheBindSucceeds() throws Exception {
        AppModel.INSTANCE.getSettingsProxy().setShareType(6);
        ShareActivity screen = openFromSuperModeSetting();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());

        // the Weibo stand-in takes the sign-in and answers that the user cancelled
        int asked = Weibo.requests().size();
        screen.findViewById(R.id.rl_sina_weibo).performClick();
        assertEquals(asked + 1, Weibo.requests().size());
        assertEquals(6, AppModel.INSTANCE.getSettingsProxy().getShareType());
        assertEquals(screen.getString(R.string.bind_fail), Screens.toastText());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_sina_select).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());

        AbsSdkController sina = swapController(7, new AcceptingController(ShareSdk.INSTANCE.getController(7)));
        try {
            screen.findViewById(R.id.rl_sina_weibo).performClick();
        } finally {
            swapController(7, sina);
        }
        assertEquals(7, AppModel.INSTANCE.getSettingsProxy().getShareType());
        assertEquals(screen.getString(R.string.bind_success), Screens.toastText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_sina_select).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_qq_zone_select).getVisibility());
    }

    @Test
    public void theDialogsChoiceReachesThePlatformWithTheScreensContent() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt(StandInApi.SDK_VERSION_META_DATA, 0x21020001);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        StandInApi.clearSentRequests();

        ShareActivity screen = openFromSuperModeSetting();
        ShareInfo moments = new ShareInfo(1, "My week", "Seven trees this week", "");
        moments.title = "http://share.example/week";
        moments.quality = 3;
        ShareInfo weibo = new ShareInfo(1, "My week", "Seven trees this week", "");
        screen.showShareDialog(moments, moments, weibo, weibo, weibo);
        Screens.settle(200);
        ShareTypeSelectDialog dialog = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareTypeSelectDialog) {
                dialog = (ShareTypeSelectDialog) f;
            }
        }
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.tv_weixin_zone).performClick();
        assertEquals(1, StandInApi.sentRequests().size());
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests().get(0);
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
        assertEquals(7, weibo.type);
        assertEquals(asked + 1, Weibo.requests().size());
    }
}
