package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sharing a focus from the focus screen: the content it builds reaches the share SDK for the chosen platform. */
@RunWith(RobolectricTestRunner.class)
public class TaskShareTest {
    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    @Test
    public void aFocusSharedToWeChatMomentsCarriesItsTextLinkAndPicture() throws Exception {
        AppModel.INSTANCE.getTaskManager().createTask("Study", 50, 1);
        ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = shown.get();
        TaskFragment task = new TaskFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, task).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        task.getView().findViewById(R.id.btn_share).performClick();
        Screens.settle(200);
        ShareTypeSelectDialog dialog = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareTypeSelectDialog) {
                dialog = (ShareTypeSelectDialog) f;
            }
        }
        assertNotNull(dialog);
        TestPlatform weChat = TestPlatform.install(5);
        try {
            dialog.getView().findViewById(R.id.tv_weixin_zone).performClick();
        } finally {
            weChat.restore();
        }

        assertEquals(1, weChat.shared.size());
        ShareInfo focus = weChat.shared.get(0);
        assertEquals(1, focus.displayMode); // moments
        assertEquals(3, focus.quality); // a web page
        assertEquals("http://site.example", focus.title);
        assertEquals(ShareManager.shareImageUrl, focus.url);
        assertEquals(focus.description, focus.appId); // moments show the text as the title
        assertTrue(focus.description, focus.description.contains("50")); // 50 minutes: two seeds of 25
        shown.pause().stop().destroy();
        AppModel.INSTANCE.getTaskManager().reset();
    }
}
