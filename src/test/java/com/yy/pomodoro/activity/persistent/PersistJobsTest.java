package com.yy.pomodoro.activity.persistent;

import static com.yy.pomodoro.activity.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yy.pomodoro.Backend;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.Alarm;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.PersistRecord;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;

/**
 * A punch card made from a system template through UserTemplateActivity and its three settings screens (opened by
 * intent, as the system would), saved, then punched from the reminder screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistJobsTest {
    private static Backend backend;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
    }

    /** Clicks the view, starts the screen it asked for, presses back there and hands its result to the caller. */
    private static void throughSetting(Activity caller, int viewId, int requestCode, java.util.function.Consumer<Activity> edit) {
        caller.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        Activity setting = Robolectric.buildActivity(startedClass(started.intent), started.intent).setup().get();
        edit.accept(setting);
        setting.onBackPressed();
        shadowOf(caller).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createsAndPunchesACard() throws Exception {
        // a system template whose check-in time is now, so the card can be punched at once
        SysTemplate sys = new SysTemplate(1, "Read", "Read a page", "#FF8800", 0,
                new SimpleDateFormat("HH:mm", Locale.US).format(new Date()), new java.util.ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        UserTemplate fresh = AppModel.INSTANCE.getTemplateModel().createUserTemplate(sys);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserTemplateActivity.class);
        intent.putExtra("userTemplate", fresh);
        intent.putExtra("ModeType", 0);
        UserTemplateActivity screen = Robolectric.buildActivity(UserTemplateActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_template_name)).setText("Read every day");

        throughSetting(screen, R.id.tv_template_time, 0, s -> { });
        throughSetting(screen, R.id.tv_template_repeat, 0, s -> {
            ListView days = (ListView) s.findViewById(R.id.lv_repeat);
            days.performItemClick(null, 6, 6); // Saturday off
        });
        throughSetting(screen, R.id.tv_template_ring, 0, s -> {
            ListView rings = (ListView) s.findViewById(R.id.lv_ring);
            rings.performItemClick(null, 2, 2);
        });
        screen.findViewById(R.id.btn_template_save).performClick();
        assertTrue(screen.isFinishing());

        UserTemplate saved = AppModel.INSTANCE.getTemplateModel().getTemplate(1);
        assertNotNull(saved);
        assertEquals("Read every day", saved.name);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.week);
        assertEquals(2, saved.rid);
        assertEquals(UserTemplate.PunchState.CAN_PUNCH, saved.getPunchState());

        // the reminder for this card, as the alarm starts it
        Alarm.lastTypeId = 1;
        Intent punch = new Intent(RuntimeEnvironment.getApplication(), PunchActivity.class);
        punch.putExtra("type", 1);
        punch.putExtra("msg", 1);
        PunchActivity punchScreen = Robolectric.buildActivity(PunchActivity.class, punch).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_punch).performClick();
        settle(200);

        assertTrue(punchScreen.isFinishing());
        assertTrue(saved.score > 0);
        boolean punched = false;
        for (PersistRecord record : AppModel.INSTANCE.getTemplateModel().getPersistRecords().values()) {
            punched |= record.tid == 1 && record.status == 1;
        }
        assertTrue(punched);
        assertFalse(saved.getPunchState() == UserTemplate.PunchState.CAN_PUNCH);
    }
}
