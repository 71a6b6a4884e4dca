package com.yy.pomodoro.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.widget.ZoomImageView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The schedule picture maker: a gallery pick the user cancels leaves the screen as it was. (The jobs that read picture
 * files are in ScheduleFilesTest.java.pending.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleActivityTest {
    private static Backend backend;
    private FakeMediaStore media;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    @Before
    public void setUpGallery() {
        media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private ScheduleActivity start() {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Tool bar "background", then "from the gallery" in the source dialog: the gallery pick request. */
    private ShadowActivity.IntentForResult openGallery(ScheduleActivity activity) {
        activity.findViewById(R.id.btn_switch_background).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("source dialog shown", dialog);
        dialog.findViewById(R.id.btn_selet_storage).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return pick;
    }

    @Test
    public void cancelledGalleryPickLeavesTheScreenAsItWas() throws Exception {
        ScheduleActivity activity = start();
        ZoomImageView photoView = (ZoomImageView) activity.findViewById(R.id.iv_photo);
        Bitmap before = photoView.getBitmap();

        ShadowActivity.IntentForResult pick = openGallery(activity);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertSame(before, photoView.getBitmap());
        assertFalse(before.isRecycled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_save_share).getVisibility());
        assertFalse(activity.isFinishing());
    }

}
