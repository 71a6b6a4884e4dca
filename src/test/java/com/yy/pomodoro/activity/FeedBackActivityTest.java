/*
 * Sends feedback through the feedback screen to the replacement feedback server and checks what
 * arrives there. Each test notes how many feedbacks the server already holds and reads the new one
 * at that index. The tests therefore rely on the server appending in order, with nothing else
 * posting in the meantime. The cases cover plain text with the reply shown on a later visit, the
 * log attached on Wi-Fi, the log held back on mobile data until a dialog is confirmed, and text
 * too short to send.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.stubserver.FeedbackService;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends BackendTest {
    private static FeedbackService feedback;

    @BeforeClass
    public static void takeService() {
        // backend is set by BackendTest's @BeforeClass, which JUnit runs before this subclass
        // method.
        feedback = backend.feedback;
    }

    /**
     * Fills in the text, sets the log checkbox and taps the send control, then returns at once;
     * callers wait for the outcome themselves.
     */
    private static FeedBackActivity send(String text, boolean withLog) {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_feed_back)).setText(text);
        ((CheckBox) screen.findViewById(R.id.cb_upload_log)).setChecked(withLog);
        screen.findViewById(R.id.ll_right).performClick();
        return screen;
    }

    @Test
    public void feedbackReachesTheServerAndItsReplyShows() throws Exception {
        int before = feedback.feedbacks().size();
        FeedBackActivity screen = send("The timer stops when the screen turns off", false);
        // The screen finishes once the send has completed, so isFinishing doubles as the signal
        // that the server holds the feedback.
        Screens.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.thx_for_suggestion), Screens.toastText());
        FeedbackService.Feedback sent = feedback.feedbacks().get(before);
        assertEquals("The timer stops when the screen turns off", sent.text);
        assertEquals("2.0.0", sent.productVer);
        assertNull(sent.log);

        // The reply is attached at the same index the feedback was stored at; the next screen
        // loads it and numbers each entry, which gives the "1." prefix.
        feedback.reply(before, "Thanks, it is mended in the next version");
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View replies = again.findViewById(R.id.sv_user_reply);
        Screens.waitFor(() -> replies.getVisibility() == View.VISIBLE);
        String shown = ((TextView) again.findViewById(R.id.tv_user_reply)).getText().toString();
        assertTrue(shown, shown.startsWith("1.The timer stops when the screen turns off\nThanks, it is mended"));
    }

    @Test
    public void feedbackOnWifiCarriesTheLog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Making Wi-Fi the active network lets the log go along with the feedback without asking
        // the user.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A known line is written to the log first so that the uploaded bytes can be searched for
        // it.
        LogUtil.error("FeedBackActivityTest", "a line for the log upload");
        int before = feedback.feedbacks().size();
        FeedBackActivity screen = send("Planting stopped after I opened the camera", true);
        Screens.waitFor(() -> feedback.feedbacks().size() > before && screen.isFinishing());
        byte[] log = feedback.feedbacks().get(before).log;
        assertNotNull(log);
        assertTrue(new String(log, StandardCharsets.UTF_8).contains("a line for the log upload"));
    }

    @Test
    public void offWifiTheLogGoesOnlyAfterTheUserAgrees() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        LogUtil.error("FeedBackActivityTest", "a line sent over mobile data");
        int before = feedback.feedbacks().size();
        FeedBackActivity screen = send("The ring does not sound at night", true);
        // On mobile data nothing has been posted after half a second, because the screen waits for
        // the user's answer in a dialog.
        Screens.settle(500);
        assertEquals(before, feedback.feedbacks().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        Screens.waitFor(() -> feedback.feedbacks().size() > before && screen.isFinishing());
        assertNotNull(feedback.feedbacks().get(before).log);
    }

    @Test
    public void tooShortFeedbackIsNotSent() throws Exception {
        int before = feedback.feedbacks().size();
        FeedBackActivity screen = send("bad", false);
        // The toast is read straight after the click with no wait; "bad" has three characters,
        // fewer than the 5 given to the message.
        assertEquals(screen.getString(R.string.str_input_exceed_min, 5), Screens.toastText());
        Screens.settle(500);
        assertEquals(before, feedback.feedbacks().size());
    }
}
