package com.yy.android.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.g.StandInApi;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.weixin.WxEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkTest {

    private Application app;
    /**
     * A fresh list for each test instance, so a toString such as "[fail 25]" means exactly one
     * event was heard.
     */
    private final List<String> heard = new ArrayList<String>();
    private final AuthListener listener = new AuthListener() {
        @Override
        public void onCompleteSuc(TokenInfo token, UserInfo userInfo, String openId) {
            heard.add("done");
        }

        @Override
        public void onFail(int errorCode) {
            heard.add("fail " + errorCode);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public boolean isGetCode() {
            // Returning false tells the SDK that the listener does not ask for a code.
            return false;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInApi.clearSentRequests();
        ShareSdk.INSTANCE.init(app);
    }

    private void installWeChat(int sdkVersion) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = StandInApi.WECHAT_PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        // The tests below pass 0x21020001, which gets a request sent, and 0x21020000, which does
        // not.
        weChat.applicationInfo.metaData.putInt(StandInApi.SDK_VERSION_META_DATA, sdkVersion);
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void aWebPageSharedToWeChatMomentsReachesWeChatAsBuiltAndTheUsersCancelIsReported() {
        installWeChat(0x21020001);
        // Platform 5, with the WeChat app id and secret.
        ShareSdk.INSTANCE.setShareData(5, "wxb2b36dc2144a716c", "wechat-secret", "", null);
        // the share payload's fields as the SDK reads them: appId is the message title, title the page address
        ShareInfo info = new ShareInfo(5, "Three trees today", "I focused for 75 minutes and planted three trees.", "");
        info.targetUrl = "http://pomodoro.example/share/42";
        // With share kind 3 the request carries a web-page object, as the cast below checks.
        info.shareKind = 3;
        info.shareId = "share-42";
        // A blank 300 by 300 bitmap, enough to produce non-empty thumbnail data.
        info.thumbnail = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareSdk.INSTANCE.share(activity, info, listener);

        assertEquals(1, StandInApi.sentRequests().size());
        com.tencent.mm.sdk.modelmsg.d.a_2 req = (com.tencent.mm.sdk.modelmsg.d.a_2) StandInApi.sentRequests().get(0);
        // The request carries the share id, and the message carries the title, description, page
        // address and thumbnail.
        assertEquals("share-42", req.a);
        assertEquals(1, req.d);
        assertEquals("Three trees today", req.c.title);
        assertEquals("I focused for 75 minutes and planted three trees.", req.c.description);
        assertEquals("http://pomodoro.example/share/42", ((WXWebpageObject) req.c.mediaObject).webpageUrl);
        assertTrue(req.c.thumbData.length > 0);
        // Nothing is heard until WeChat answers.
        assertTrue(heard.isEmpty());

        // WeChat answers through the app's entry activity: the user cancelled
        Intent answer = shadowOf(app).getNextStartedActivity();
        ShareSdk.INSTANCE.handleWeixinIntent(answer, new WxEventHandler() {
            @Override
            public void onReq(com.tencent.mm.sdk.d.a_2 r) {
            }

            @Override
            public void onResp(com.tencent.mm.sdk.d.b resp) {
                ShareSdk.INSTANCE.handleWeixinResponse(resp);
            }
        });
        // The cancel reaches the listener through onFail with code 25, not through onCancel.
        assertEquals("[fail 25]", heard.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLocalPhotoThatIsGoneFailsTheWeChatShareInsteadOfCrashing() {
        installWeChat(0x21020001);
        ShareSdk.INSTANCE.setShareData(5, "wxb2b36dc2144a716c", "wechat-secret", "", null);
        // Share kind 1 with a local photo path that does not exist: no request reaches WeChat, and
        // the listener hears a single failure with code 10.
        ShareInfo info = new ShareInfo(5, "My tree", "A tree for today.", "/sdcard/DCIM/deleted-tree.jpg");
        info.shareKind = 1;
        info.shareId = "share-gone";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareSdk.INSTANCE.share(activity, info, listener);

        assertTrue(StandInApi.sentRequests().isEmpty());
        assertEquals("[fail 10]", heard.toString());
    }

    @Test
    public void aQZoneShareTheUserCancelsIsReportedAsCancelled() {
        // Platform 6, with a QZone app id and key.
        ShareSdk.INSTANCE.setShareData(6, "100424468", "qzone-key", "", null);
        // appId is the shown title, title the page address
        ShareInfo info = new ShareInfo(6, "Three trees today", "I planted three trees.", "");
        info.targetUrl = "http://pomodoro.example/share/43";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = com.tencent.tauth.c.requests().size();

        // the QZone stand-in answers that the user cancelled the share dialog
        ShareSdk.INSTANCE.share(activity, info, listener);

        // Exactly one more request went to QZone, and the listener heard only the cancel.
        assertEquals(asked + 1, com.tencent.tauth.c.requests().size());
        assertEquals("[cancel]", heard.toString());
    }

    @Test
    public void aWeChatTooOldForTheSdkGetsNoRequest() {
        // A version one below the accepted value: no request is sent, and the listener hears a
        // single failure with code 13.
        installWeChat(0x21020000);
        ShareSdk.INSTANCE.setShareData(5, "wxb2b36dc2144a716c", "wechat-secret", "", null);
        ShareInfo info = new ShareInfo(5, "Three trees today", "I planted three trees.", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareSdk.INSTANCE.share(activity, info, listener);

        assertTrue(StandInApi.sentRequests().isEmpty());
        assertEquals("[fail 13]", heard.toString());
    }
}
