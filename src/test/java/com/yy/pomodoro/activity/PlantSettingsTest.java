/*
 * Opens each settings screen with Robolectric and acts on it as the user does. It then checks what
 * the settings proxy and PreferenceStore hold, builds a second copy of the screen and checks that
 * the copy shows the stored choice. The class does not extend BackendTest and drives no focus. Its
 * helpers click list rows through their adapters and register apps with the package manager so the
 * white list has rows. Settings stay in the model singleton between tests, so each test sets or
 * reads its starting value first.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.whitelist.AppWhiteListActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.domain.RemindSetting;
import com.yy.pomodoro.widget.TimeSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The settings the solo focus reads: each screen saves its choice and shows it again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class PlantSettingsTest {

    /**
     * Runs what is due on the main looper, such as work the clicks post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view; the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void ringAndVibrateAreSavedAndShownAgain() {
        // The current value is kept so the check works whatever state earlier tests left vibration
        // in: one click must store the opposite.
        boolean vibrate = AppModel.INSTANCE.getSettingsProxy().isVibrate();
        PlantRingSettingActivity ring = Robolectric.buildActivity(PlantRingSettingActivity.class).setup().get();
        click((ListView) ring.findViewById(R.id.lv_ring), 3);
        ring.findViewById(R.id.iv_vibrate).performClick();

        assertEquals(3, AppModel.INSTANCE.getSettingsProxy().getRingIndex());
        // The ring index is stored under NOTIFICATION_RING in the test application's preferences.
        assertEquals(Integer.valueOf(3), PreferenceStore.getValue(RuntimeEnvironment.getApplication(),
                PreferenceStore.CommonPreferenceKey.NOTIFICATION_RING, Integer.class));
        assertEquals(!vibrate, PreferenceStore.getValue(RuntimeEnvironment.getApplication(),
                PreferenceStore.CommonPreferenceKey.NOTIFICATION_VIBRATE, Boolean.class));

        ListView again = (ListView) Robolectric.buildActivity(PlantRingSettingActivity.class).setup().get()
                .findViewById(R.id.lv_ring);
        // In the new screen's list only row 3 may show its check mark, and every other row must
        // hide it.
        for (int i = 0; i < again.getAdapter().getCount(); i++) {
            View check = again.getAdapter().getView(i, null, again).findViewById(R.id.iv_check);
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, check.getVisibility());
        }
    }

    @Test
    public void superModeIsSavedAndShownAgain() {
        // Super mode starts off, so the share row is hidden.
        AppModel.INSTANCE.getSettingsProxy().setSuperMode(false);
        SuperModeSettingActivity screen = Robolectric.buildActivity(SuperModeSettingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_share).getVisibility());
        screen.findViewById(R.id.iv_super_mode_switch).performClick();
        assertTrue(AppModel.INSTANCE.getSettingsProxy().isSuperMode());
        // The proxy writes to the model's application, so that application's "SettingsFile"
        // preferences are read, not the test's own.
        assertTrue(PlantFocusTest.modelApp().getSharedPreferences("SettingsFile", 0)
                .getBoolean("SuperMode", false));

        SuperModeSettingActivity again = Robolectric.buildActivity(SuperModeSettingActivity.class).setup().get();
        // With super mode on, the reopened screen shows the share row, and its text reads
        // not_setting.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_share).getVisibility());
        assertEquals(again.getString(R.string.not_setting),
                ((TextView) again.findViewById(R.id.tv_share_type)).getText().toString());
        // Switching back off leaves super mode off for other tests.
        again.findViewById(R.id.iv_super_mode_switch).performClick();
        assertFalse(AppModel.INSTANCE.getSettingsProxy().isSuperMode());
    }

    @Test
    public void quietHoursAreSavedAndShownAgain() {
        NoRemindSettingActivity screen = Robolectric.buildActivity(NoRemindSettingActivity.class).setup().get();
        ((ToggleButton) screen.findViewById(R.id.si_no_remind_night).findViewById(R.id.btn_toggle)).performClick();
        // Turning on quiet hours reveals the start and end rows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_select_time).getVisibility());

        // pick 22:15 as the start: the time is taken when the wheel popup closes
        screen.findViewById(R.id.si_no_remind_start).performClick();
        // The time is set on the selector before its popup closes; here, clicking the popup's
        // content view is what closes it.
        TimeSelector.INSTANCE.setTime("22:15");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        idle();

        // The saved setting has quiet hours on and the chosen start.
        RemindSetting saved = AppModel.INSTANCE.getSettingsProxy().getRemindSetting();
        assertTrue(saved.noRemind);
        assertEquals("22:15", saved.startTime);
        NoRemindSettingActivity again = Robolectric.buildActivity(NoRemindSettingActivity.class).setup().get();
        assertEquals("22:15", ((TextView) again.findViewById(R.id.si_no_remind_start).findViewById(R.id.tv_right))
                .getText().toString());
        // the end is before the start: it falls on the next day
        assertEquals(again.getString(R.string.second_day) + "07:00",
                ((TextView) again.findViewById(R.id.si_no_remind_end).findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void whiteListTakesAtMostFiveAppsAndIsShownAgain() {
        // Six apps, one more than the list may hold.
        for (int i = 0; i < 6; i++) {
            install("com.example.app" + i);
        }
        AppWhiteListActivity screen = Robolectric.buildActivity(AppWhiteListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_app_white_list);
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            click(list, i);
        }
        List<String> saved = PreferenceStore.getValue(RuntimeEnvironment.getApplication(),
                PreferenceStore.CommonPreferenceKey.WHITE_APPS, List.class);
        // All six rows were clicked, but only five names were stored.
        assertEquals(5, saved.size());

        AppWhiteListActivity again = Robolectric.buildActivity(AppWhiteListActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.lv_app_white_list);
        int checked = 0;
        // Rows of the reopened list are built through the adapter and counted by their visible
        // check mark.
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            if (shown.getAdapter().getView(i, null, shown).findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE) {
                checked++;
            }
        }
        assertEquals(5, checked);
    }

    static void install(String packageName) {
        // The package is registered with resolve info for a MAIN intent in the LAUNCHER category
        // and another in the INFO category, so a lookup by either category finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The application name is the package name itself.
        info.applicationInfo.name = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        Intent info2 = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(info2, resolve);
    }
}
