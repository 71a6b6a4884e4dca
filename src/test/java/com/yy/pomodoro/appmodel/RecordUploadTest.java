/*
 * Checks a finished plant record on its way from the local record manager to the backend and back.
 * The test signs in user 1001 and saves one record. It then waits until the stub API holds success
 * counts for that uid. Last, it asks the record manager for the counts and waits until they come
 * back.
 */
package com.yy.pomodoro.appmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.pomodoro.appmodel.callback.LoginCallbacks;
import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.appmodel.core.RecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/** A finished plant is stored, uploaded to the backend, and its success count comes back from it. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest extends BackendTest {

    /**
     * Polls for up to 20 seconds, running the main looper on each pass so that posted callbacks
     * are delivered. The final idle also delivers anything that arrived just as the check passed.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedPlantIsCountedByTheServer() throws Exception {
        final long uid = 1001;
        // The uid and the logged-in flag are set first, and only then are login listeners told.
        // That way anything that reacts to the login sees user 1001.
        AppModel.INSTANCE.getUserSession().setUserId(uid);
        AppModel.INSTANCE.getUserSession().setLoggedIn(true);
        NotificationCenter.INSTANCE.getObserver(LoginCallbacks.LoginListener.class).onLoginSuccess();
        shadowOf(Looper.getMainLooper()).idle();

        final RecordManager records = AppModel.INSTANCE.getRecordManager();
        // The record starts 25 minutes before now.
        records.saveTaskRecord(System.currentTimeMillis() - 25 * 60000L, "Focus", 1, 1, 0, 25);
        waitFor(() -> !backend.api.successCounts(uid).isEmpty());
        // The server must hold exactly one count, 1 for key 1, for this uid. A duplicate upload
        // would not pass this check.
        assertEquals(Collections.singletonMap(1, 1), backend.api.successCounts(uid));

        // This second fetch reads the counts back from the server. What the save stored locally is
        // not what is checked here.
        records.queryPlantSuccessCounts();
        waitFor(() -> records.getPlantSuccessCount(1) == 1);
        assertEquals(1, records.getPlantSuccessCount(1));
    }
}
