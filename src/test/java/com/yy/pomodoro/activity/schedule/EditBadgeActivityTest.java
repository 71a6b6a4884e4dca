/*
 * Checks that pressing the badge editor's finish button with no text leaves the editor open, shows
 * the empty-text toast and stores no custom badge. The editor is started as the app starts it,
 * after AppModel is set up, and the main looper is drained before the click. Custom badges are
 * counted as the loaded badges that have a file path.
 */
package com.yy.pomodoro.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.badge.BadgeItem;
import com.yy.pomodoro.badge.BadgeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The badge editor refuses a badge with no text. (A finished badge being kept: ScheduleFilesTest.java.pending.) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditBadgeActivityTest extends BackendTest {
    /**
     * Counts the badges that carry a file path; the test treats these as custom badges, so a count
     * of zero means the editor wrote none.
     */
    private static List<BadgeItem> customBadges() {
        List<BadgeItem> custom = new ArrayList<BadgeItem>();
        for (BadgeItem badge : BadgeUtils.loadBadges(RuntimeEnvironment.getApplication())) {
            if (badge.getPath() != null) {
                custom.add(badge);
            }
        }
        return custom;
    }

    private static EditBadgeActivity start() {
        // what App.onCreate does when the process starts
        if (!AppModel.INSTANCE.isInitialized()) {
            AppModel.INSTANCE.init(RuntimeEnvironment.getApplication());
        }
        // BadgeSelectView starts the editor with no extras
        EditBadgeActivity editor = Robolectric.buildActivity(EditBadgeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditBadgeActivity.class)).setup().get();
        // Runs the tasks posted during setup so that the editor is ready before the click.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void emptyBadgeTextIsRefused() {
        EditBadgeActivity editor = start();
        editor.findViewById(R.id.btn_accomplish).performClick();

        assertFalse(editor.isFinishing());
        // The toast has its own layout, so its text is read from the tv_toast view inside it.
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_badge_edit_empty),
                toastText.getText().toString());
        assertEquals(0, customBadges().size());
    }
}
