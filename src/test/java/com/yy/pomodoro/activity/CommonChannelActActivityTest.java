package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.sdk.g.StandInApi;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonChannelActActivityTest extends BackendTest {
    /** What the page's script does: window.pomodoro.name(args). */
    private static void call(Object bridge, String name, String... args) throws Exception {
        // The bridge methods are looked up with one String parameter per argument; a name with a
        // different count or parameter types finds no method, and getMethod throws
        // NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // setAccessible lets the invocation go through even when the bridge's class itself is not
        // public, as an inner or anonymous class may be.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }

    @Test
    public void pageSharesAndAsksForLoginThroughTheBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.installWeChat();
        StandInApi.clearSentRequests();

        Intent intent = new Intent(app, CommonChannelActActivity.class)
                .putExtra("url", "http://activity.example/zx/focus_week.html").putExtra("title", "Focus week");
        CommonChannelActActivity page = Robolectric.buildActivity(CommonChannelActActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("pomodoro");
        assertNotNull(bridge);
        // Clearing here drops anything started while the page was set up, so the next
        // getNextStartedActivity returns the screen the bridge asked for.
        shadowOf(app).clearNextStartedActivities();

        call(bridge, "pushLoginPage");
        Screens.settle(200);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());

        call(bridge, "getShareContent", "{\"icon\":\"\",\"content\":\"Plant a tree with me this week\","
                + "\"url\":\"http://activity.example/zx/focus_week.html\",\"type\":2}");
        call(bridge, "share", "onShared");
        Screens.waitFor(() -> StandInApi.sentRequests().size() == 1);
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowserAndOwnSiteStaysInThePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CommonChannelActActivity.class)
                .putExtra("url", "http://activity.example/zx/focus_week.html").putExtra("title", "Focus week");
        CommonChannelActActivity page = Robolectric.buildActivity(CommonChannelActActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        shadowOf(app).clearNextStartedActivities();

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/page.html", browser.getDataString());
        // The page's last loaded URL still being the start address shows that the foreign link
        // went to the browser and was not loaded into the WebView.
        assertEquals("http://activity.example/zx/focus_week.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://activity.example/zx/rules.html");
        assertEquals("http://activity.example/zx/rules.html", shadowOf(web).getLastLoadedUrl());
    }
}
