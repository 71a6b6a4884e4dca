/*
 * Drives the About screen against the replacement update server. The server's handler forwards
 * every request to whichever UpdateService the release field holds at that moment, so the test can
 * publish a newer version between clicks. The single test opens the screen at the app's own
 * version and expects the check made on opening to stay silent. It then asks for a check and
 * expects the "no new version" toast. Finally it swaps in a newer release and follows the prompt,
 * the download offer, and the hand-off of the downloaded file to the installer.
 */
package com.yy.pomodoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.stubserver.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends BackendTest {
    private static File apk;
    /** The release the update server holds; the test changes it as a publisher would. */
    private static volatile UpdateService release;

    @BeforeClass
    public static void serveRelease() throws Exception {
        // JUnit runs the superclass's @BeforeClass before this one, so backend is already started
        // when the handler is registered here.
        apk = File.createTempFile("pomodoro", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 1, 2, 3});
        // The lambda reads release on every request instead of capturing one service, which is
        // what lets the test replace the release mid-test; volatile makes the new value visible to
        // whichever thread serves the request.
        backend.server.register(UpdateService.HOST, "/", request -> release.handle(request));
    }

    @AfterClass
    public static void deleteApk() {
        // JUnit runs subclass @AfterClass methods before BackendTest's, so the file is deleted
        // while the servers are still up.
        apk.delete();
    }

    @Test
    public void checkReportsNoUpdateThenTheNewerRelease() throws Exception {
        release = new UpdateService("2.0.0", apk); // the version the app has
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView prompt = (TextView) about.findViewById(R.id.tv_prompt);
        assertEquals("V2.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // the check made on opening stays silent
        Screens.settle(1500);
        assertNull(ShadowToast.getLatestToast());

        prompt.performClick();
        Screens.waitFor(() -> about.getString(R.string.no_new_version).equals(Screens.toastText()));

        // The next click finds 2.1.0, newer than the installed 2.0.0, so the prompt's text
        // switches to the download label instead of a toast.
        release = new UpdateService("2.1.0", apk);
        prompt.performClick();
        Screens.waitFor(() -> about.getString(R.string.down_last_version).equals(prompt.getText().toString()));

        // the offer to download; taking it downloads the apk and hands it to the installer
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Screens.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // The installer is recognised by the MIME type of the started intent, not by a
            // component name.
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }
}
