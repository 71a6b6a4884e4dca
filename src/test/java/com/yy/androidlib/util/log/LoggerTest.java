/*
 * Checks that a Logger registered with LogUtil writes to its file only the lines at or above the
 * configured level, along with the tag, the caller name and any trailing throwable. The logger is
 * built over a temporary directory, started, and then registered. tearDown unregisters and stops
 * it so that later tests find no logger.
 */
package com.yy.androidlib.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private Logger logger;

    @After
    public void tearDown() {
        // Clearing the shared logger first means the next test never finds a stopped logger
        // installed in LogUtil.
        LogUtil.setLogger(null);
        if (logger != null) {
            logger.stop();
        }
    }

    @Test
    public void linesAtOrAboveTheLevelAreWrittenToTheLogFile() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        Logger.Config config = new Logger.Config();
        config.logFileName = "logs.txt";
        // The level has to sit above info, because the info line below must be dropped, and at or
        // below warn and error.
        config.logLevel = 3;
        logger = new Logger(new File(dir, "app").getPath(), config);
        logger.setTag("app");
        logger.start();
        LogUtil.setLogger(logger);

        LogUtil.info(this, "dropped %d", 1);
        LogUtil.warn("Net", "retry %d of %s", 2, "host");
        // The trailing exception is not consumed by the format: its class and message are expected
        // in the file too.
        LogUtil.error(this, "crashed %s", "now", new IllegalStateException("boom"));

        String path = logger.getLogOptions().logFilePath;
        // The options and the file info must name the same file, which is then read back whole.
        assertEquals(logger.getLogFileInfo().path, path);
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("dropped"));
        assertTrue(text.contains("W/app"));
        assertTrue(text.contains("Net: retry 2 of host"));
        assertTrue(text.contains("LoggerTest: crashed now"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
    }
}
