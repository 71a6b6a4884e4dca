/*
 * Drives ConfirmDialog on a FragmentActivity host that reports its own paused flag through
 * BaseDialog.PauseAware. Each test builds the dialog from ConfirmParams and shows it with
 * showIfNotPaused. It then flushes fragment transactions and the main looper before checking the
 * screen. The cases are the positive button calling back with the dialog style, a paused host
 * showing nothing, and the message surviving recreation of the host.
 */
package com.yy.androidlib.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * The paused flag is set by hand, so a dialog that consults isPaused sees it regardless of the
     * real lifecycle state.
     */
    public static class PausedActivity extends FragmentActivity implements BaseDialog.PauseAware {
        boolean paused;

        @Override
        public boolean isPaused() {
            return paused;
        }
    }

    @Test
    public void positiveButtonTellsTheListenerItsIdAndCloses() {
        PausedActivity activity = Robolectric.buildActivity(PausedActivity.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
        // Style 7 is only a tag, expected back unchanged in the click callback.
        params.setDialogStyle(7);
        params.setMessage("Leave now?");
        params.setPositiveResId(R.string.lib_ok);
        params.setCallback(new ButtonCallbacks.ButtonListener() {
            @Override
            public void onPositiveButtonClicked(int dialogStyle) {
                clicks.add("positive " + dialogStyle);
            }

            @Override
            public void onNegativeButtonClicked(int dialogStyle) {
                clicks.add("negative " + dialogStyle);
            }
        });
        ConfirmDialog dialog = params.create();
        dialog.showIfNotPaused(activity);
        // Showing is a fragment transaction: it must be executed, and the looper idled, before the
        // dialog's view exists.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        View root = dialog.getView();
        assertEquals("Leave now?", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
        // no negative text was given: that button and its separator are hidden
        assertEquals(View.GONE, root.findViewById(R.id.tv_negative).getVisibility());
        root.findViewById(R.id.tv_positive).performClick();
        // Idling runs any posted dismissal before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks.size());
        assertEquals("positive 7", clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPausedHostShowsNothing() {
        PausedActivity activity = Robolectric.buildActivity(PausedActivity.class).setup().get();
        // The flag is set after setup, so the activity is really resumed; only isPaused reports it
        // as paused.
        activity.paused = true;
        ConfirmDialog dialog = new ConfirmDialog.ConfirmParams().setPositiveResId(R.string.lib_ok).create();
        dialog.showIfNotPaused(activity);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isShowing());
        // getFragments may return either null or an empty list when nothing was added, and both
        // count as nothing shown.
        assertTrue(activity.getSupportFragmentManager().getFragments() == null
                || activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aRecreatedHostShowsTheMessageAgain() {
        ActivityController<PausedActivity> host = Robolectric.buildActivity(PausedActivity.class).setup();
        new ConfirmDialog.ConfirmParams().setMessage("Time is up").create().showIfNotPaused(host.get());
        host.get().getSupportFragmentManager().executePendingTransactions();

        // Recreation replaces the activity, so the dialog has to be found again through the new
        // fragment manager.
        host.recreate();
        host.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored dialog is expected to be the first fragment.
        ConfirmDialog dialog = (ConfirmDialog) host.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog.getDialog().isShowing());
        // The restored dialog must show the same message text as before recreation.
        assertEquals("Time is up", ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());
    }
}
