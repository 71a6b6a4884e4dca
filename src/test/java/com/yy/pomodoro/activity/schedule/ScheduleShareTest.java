package com.yy.pomodoro.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.yy.pomodoro.BackendTest;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.activity.TestPlatform;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.schedule.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * "Save and share" of the schedule picture: the share dialog, and the content the screen builds reaching the share
 * SDK. (Reading the saved picture back from the gallery needs java.io opened to Robolectric, which the test JVM does
 * not do; so the picture's path and thumbnail are not checked here.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleShareTest extends BackendTest {
    @Test
    public void thePictureSharedToAWeChatFriendCarriesTheScreensContent() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        TestPlatform weChat = TestPlatform.install(5);
        ActivityController<ScheduleActivity> shown = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup();
        ScheduleActivity activity = shown.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.findViewById(R.id.tv_save_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ShareTypeSelectDialog dialog = Screens.shown(activity, ShareTypeSelectDialog.class);
        assertNotNull(dialog);
        // the screen offers every platform but QQ Zone
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_qq_zone).getVisibility());

        dialog.getView().findViewById(R.id.tv_weixin_friend).performClick();
        weChat.restore();
        // (screens other tests left open hear the choice too)
        assertEquals(1, java.util.Collections.frequency(weChat.sharedFrom, activity));
        ShareInfo picture = weChat.shared.get(weChat.sharedFrom.indexOf(activity));
        assertEquals(5, picture.type);
        assertEquals(0, picture.displayMode); // a friend, not moments
        assertEquals(1, picture.shareKind); // a local picture
        assertEquals(activity.getString(R.string.share_title), picture.shareTitle);
        assertEquals(((CalendarView) activity.findViewById(R.id.cv_badge)).getTitle(), picture.description);
        assertEquals("http://share.example", picture.targetUrl);
        shown.pause().stop().destroy();
    }
}
